/*
 * Runs the app like a phone would under Robolectric and prints what the list screen shows, for a
 * person to read rather than for assertions. It fills the stores with three messages, finds the
 * launcher activity through the package manager's launch intent, starts it with that intent, waits
 * for thumbnails and prints one line per laid-out row.
 */
package com.ralririx.android.mmsextract;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone would, under Robolectric: the phone's stores with a few messages in
 * them, then the launcher activity. Prints the screen's title and rows (sender header: name  date  [icon]). Run by the README's start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Phone.registerStores();
        Phone.insert("content://contacts/phones", "name", "Alice Example", "number", "555-123-4567");
        Phone.insert("content://mms-sms/conversations", "thread_id", 1, "address", "+15551234567");
        Phone.insert("content://mms-sms/conversations", "thread_id", 2, "address", "+447700900123");
        long beach = Phone.insert("content://mms/inbox", "thread_id", 1, "date", 1719835200, "sub", "Beach day");
        long song = Phone.insert("content://mms/inbox", "thread_id", 1, "date", 1717243200, "sub", "no subject");
        long hello = Phone.insert("content://mms/inbox", "thread_id", 2, "date", 1718452800, "sub", "");
        Phone.insert("content://mms/part", "mid", beach, "name", "beach.png", "ct", "image/png", "_data", Phone.resource("picture.png"));
        // A text part with no name; as in the tests' inbox, it gives no row.
        Phone.insert("content://mms/part", "mid", beach, "ct", "text/plain", "_data", "/dev/null");
        Phone.insert("content://mms/part", "mid", song, "name", "song.amr", "ct", "audio/amr", "_data", "/dev/null");
        Phone.insert("content://mms/part", "mid", hello, "ct", "video/3gpp", "_data", "/dev/null");

        // Starting from the launch intent, not a named class, means the activity that runs is the
        // one the manifest marks as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralririx.android.mmsextract");
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        Phone.awaitThumbnails((MMSAdapter) list.getAdapter());

        System.out.println(activity.getTitle());
        // getChildCount counts only the rows laid out on screen, so a longer list would print only
        // its visible part.
        for (int i = 0; i < list.getChildCount(); i++) {
            Bitmap icon = Phone.icon(list, i);
            // A positive resource id means the icon is one of the type drawables and its entry
            // name is printed. Otherwise it is the decoded picture, printed by size.
            int iconId = shadowOf(icon).getCreatedFromResId();
            System.out.println(Phone.row(list, i)
                    + "  " + ((TextView) list.getChildAt(i).findViewById(R.id.date)).getText()
                    + "  [" + (iconId > 0 ? activity.getResources().getResourceEntryName(iconId)
                            : "picture " + icon.getWidth() + "x" + icon.getHeight()) + "]");
        }
    }
}
