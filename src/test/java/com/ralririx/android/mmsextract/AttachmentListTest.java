/*
 * Checks the attachment list that SaveMMSListActivity builds from the tests' inbox: row text,
 * sender headers and type icons, the decoded picture thumbnail, icons on recycled rows, and the
 * thumbnail loader thread stopping on pause and starting again on resume. Each test gets a fresh
 * inbox and activity from launch, which waits until every picture row has its thumbnail before any
 * assertion runs.
 */
package com.ralririx.android.mmsextract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AttachmentListTest {
    private ActivityController<SaveMMSListActivity> controller;
    private SaveMMSListActivity activity;
    private ListView list;

    @Before
    public void launch() throws Exception {
        // The stores must be filled before setup, because the activity reads them while it is
        // being created.
        Phone.putInbox();
        controller = Robolectric.buildActivity(SaveMMSListActivity.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(android.R.id.list);
        Phone.awaitThumbnails((MMSAdapter) list.getAdapter());
    }

    private int icon(int position) {
        return shadowOf(Phone.icon(list, position)).getCreatedFromResId();
    }

    @Test
    public void listsEachAttachmentUnderItsSender() {
        // Five parts are inserted but four are counted, so the text part is not listed.
        assertEquals("Save MMS - 4 attachments.", activity.getTitle().toString());
        // Alice's picture row shows the message subject in place of the part name. The audio row
        // from the same thread shows no sender header. The thread missing from the conversation
        // list gives "Unknown". A nameless video part shows as untitled.3gpp.
        assertEquals("Alice: Beach day", Phone.row(list, 0));
        assertEquals("2024-07-01", ((TextView) list.getChildAt(0).findViewById(R.id.date)).getText().toString());
        assertEquals("song.amr", Phone.row(list, 1));
        assertEquals(R.drawable.audiotype, icon(1));
        assertEquals("Unknown: untitled.3gpp", Phone.row(list, 2));
        assertEquals(R.drawable.videotype, icon(2));
        // The number with no matching contact appears as the escaped pattern, and the part with no
        // content type gets the unknown icon.
        assertEquals("%555%1234: data.bin", Phone.row(list, 3));
        assertEquals(R.drawable.unknowntype, icon(3));
    }

    @Test
    public void pictureRowShowsItsDecodedThumbnail() {
        Bitmap thumbnail = Phone.icon(list, 0);
        assertSame(((MMSItem) list.getAdapter().getItem(0)).getBitmap(), thumbnail);
        assertEquals(64, thumbnail.getWidth());
    }

    /**
     * The adapter fills a row for position 0 and then reuses that row for position 1. Once the
     * loader is done, the row must show the audio icon, so the thumbnail decoded for position 0
     * must not land on a row that now shows another item.
     */
    @Test
    public void recycledRowKeepsTheIconOfTheItemItNowShows() throws Exception {
        MMSAdapter adapter = new MMSAdapter(activity);
        View row = adapter.getView(0, null, list);
        adapter.getView(1, row, list);
        Phone.awaitThumbnails(adapter);
        ImageView image = (ImageView) row.findViewById(R.id.itemicon);
        assertEquals(R.drawable.audiotype, shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());
    }

    /**
     * Counts the live threads whose class is declared inside MMSAdapter, which is how the loader
     * thread is told apart from all other threads.
     */
    private static long loaders() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getEnclosingClass() == MMSAdapter.class).count();
    }

    @Test
    public void pauseEndsTheThumbnailLoaderAndResumeLoadsAgain() throws Exception {
        long running = loaders();
        controller.pause();
        // The loader ends on its own thread, so this polls every 10 ms for up to 500 tries, about
        // five seconds, until the count drops.
        for (int tries = 0; loaders() == running && tries < 500; tries++) {
            Thread.sleep(10);
        }
        // Pausing must end exactly one loader, not just stop its work.
        assertEquals(running - 1, loaders());

        controller.resume();
        Phone.awaitThumbnails((MMSAdapter) list.getAdapter());
        assertEquals(64, Phone.icon(list, 0).getWidth());
    }
}
