/*
 * Plays the phone for the tests. It registers one stub provider under the mms, mms-sms, contacts
 * and media authorities, fills the stores with a fixed inbox, and reads back what a list row
 * shows. registerStores must run before insert, since inserts go through the ContentResolver to
 * whichever provider holds the authority. awaitThumbnails bridges the adapter's loader thread and
 * the paused main looper that Robolectric uses.
 */
package com.ralririx.android.mmsextract;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import phone.PhoneStoresProvider;

/**
 * The host's part: the phone's stores, registered as the phone has them, and rows put into them.
 */
class Phone {
    static void registerStores() {
        for (String authority : new String[] {"mms", "mms-sms", "contacts", "media"}) {
            Robolectric.setupContentProvider(PhoneStoresProvider.class, authority);
        }
    }

    /** Inserts a row of column names and values, such as insert("content://mms/inbox", "sub", "Hi"). */
    static long insert(String uri, Object... namesAndValues) {
        ContentValues values = new ContentValues();
        // Arguments go in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // when the last name has no value. Every value is stored as a string, so thread_id 1 is
        // put as "1".
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
        }
        // The id is read from the end of the returned uri, which the stub builds as the insert uri
        // with the new row id appended.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse(uri), values));
    }

    /** The path of a file under src/test/resources, for a part's _data. */
    static String resource(String name) {
        // getResource gives null for a missing resource, so an unknown name throws
        // NullPointerException here.
        return Phone.class.getResource("/" + name).getPath();
    }

    /**
     * The tests' inbox. By thread: Alice's picture (with a text part) and audio clip, a video
     * from a thread the conversation list lacks, and an untyped part whose file is missing from
     * a number no contact has.
     */
    static void putInbox() {
        registerStores();
        insert("content://contacts/phones", "name", "Alice", "number", "555-123-4567");
        insert("content://mms-sms//conversations", "thread_id", 1, "address", "+15551234567");
        insert("content://mms-sms//conversations", "thread_id", 3, "address", "5551234");
        long beach = insert("content://mms/inbox", "thread_id", 1, "date", 1719835200, "sub", "Beach day");
        long song = insert("content://mms/inbox", "thread_id", 1, "date", 1717243200, "sub", "no subject");
        long clip = insert("content://mms/inbox", "thread_id", 2, "date", 1718452800, "sub", "");
        long data = insert("content://mms/inbox", "thread_id", 3, "date", 1714564800);
        insert("content://mms/part", "mid", beach, "name", "beach.png", "ct", "image/png", "_data", resource("picture.png"));
        // The /dev/null parts have a path that can be opened but holds no bytes, and only the
        // picture part has real file content.
        insert("content://mms/part", "mid", beach, "name", "text.txt", "ct", "text/plain", "_data", "/dev/null");
        insert("content://mms/part", "mid", song, "name", "song.amr", "ct", "audio/amr", "_data", "/dev/null");
        insert("content://mms/part", "mid", clip, "ct", "video/3gpp", "_data", "/dev/null");
        // With no content type, the part falls into the unknown icon. Its file path does not
        // exist, so opening the part fails when it is saved.
        insert("content://mms/part", "mid", data, "name", "data.bin", "_data", "/missing/data.bin");
    }

    /** Lays out the list, waits for the loader thread to decode each picture, then runs what it posted. */
    static void awaitThumbnails(MMSAdapter adapter) throws InterruptedException {
        // The first idle lets the list lay out its rows, which starts thumbnail loading. The
        // second idle runs what the loader posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < adapter.getCount(); i++) {
            MMSItem item = (MMSItem) adapter.getItem(i);
            // Only image items are waited for, each for up to 500 tries of 10 ms. Other items
            // never get a bitmap and would otherwise hold the loop for its full time.
            for (int tries = 0; ContentType.isImageType(item.getType()) && item.getBitmap() == null && tries < 500; tries++) {
                Thread.sleep(10);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row's sender header (when shown) and name, as the screen shows them. */
    static String row(ListView list, int position) {
        View row = list.getChildAt(position);
        TextView sender = (TextView) row.findViewById(R.id.sender);
        // A hidden or gone sender header gives just the name, as on screen, so "song.amr" and
        // "Alice: song.amr" tell apart a row under a header from a row that starts one.
        return (sender.getVisibility() == View.VISIBLE ? sender.getText() + ": " : "")
                + ((TextView) row.findViewById(R.id.itemname)).getText();
    }

    /** The bitmap a row's icon shows. */
    static Bitmap icon(ListView list, int position) {
        ImageView image = (ImageView) list.getChildAt(position).findViewById(R.id.itemicon);
        // The cast assumes the icon is a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Chooses the options menu item of that title, as the user does. */
    static void chooseMenuItem(Activity activity, String title) {
        // A fresh menu is filled by the activity itself, so the items and titles are the app's
        // own. Feature id 0 is the options panel, and findMenuItem gives null for a title that no
        // item has.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onMenuItemSelected(0, menu.findMenuItem(title));
    }
}
