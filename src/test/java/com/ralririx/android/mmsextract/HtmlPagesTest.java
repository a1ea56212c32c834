/*
 * Checks that the list's menu items open HtmlDialogActivity with the right title and the right raw
 * HTML page, and that the changes page opens by itself only on the first start.
 */
package com.ralririx.android.mmsextract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class HtmlPagesTest {
    @Before
    public void registerStores() {
        // Only the empty stores are registered, so the list has no rows and only the pages and
        // menu are exercised.
        Phone.registerStores();
    }

    private static Activity startList() {
        return Robolectric.buildActivity(SaveMMSListActivity.class).setup().get();
    }

    /** Opens the started activity and checks that it shows res/raw/<page>.html under the title. */
    private static void assertShows(Intent started, String title, String page) throws Exception {
        Activity dialog = Robolectric.buildActivity(HtmlDialogActivity.class, started).setup().get();
        assertEquals(title, dialog.getTitle().toString());
        WebView webView = (WebView) dialog.findViewById(R.id.webview);
        // The expected page is read from the source tree relative to the working directory, so
        // this test must run from the project root.
        assertEquals(Files.readString(Paths.get("src/main/res/raw/" + page + ".html")),
                shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void menuItemsOpenTheirPages() throws Exception {
        Activity list = startList();
        Phone.chooseMenuItem(list, "What's New");
        // The menu label and the page title differ: "What's New" opens a page titled "What's
        // Changed".
        assertShows(shadowOf(list).getNextStartedActivity(), "What's Changed", "changes");
        Phone.chooseMenuItem(list, "Instructions");
        assertShows(shadowOf(list).getNextStartedActivity(), "Instructions", "instructions");
    }

    @Test
    public void whatsNewOpensByItselfOnTheFirstStartOnly() throws Exception {
        // Two starts within one test: the first one records something that stops the second from
        // opening the changes page, so the second start leaves no next started activity.
        assertShows(shadowOf(startList()).getNextStartedActivity(), "What's Changed", "changes");
        assertNull(shadowOf(startList()).getNextStartedActivity());
    }
}
