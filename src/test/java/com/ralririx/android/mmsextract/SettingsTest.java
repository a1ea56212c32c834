/*
 * Checks that sort order and save directory changes made in SettingsActivity reach the list once
 * it comes back to the foreground. The activity is led through pause, stop, restart, start and
 * resume as on a real return, and the test then reads the reordered rows and saves a file into the
 * new directory.
 */
package com.ralririx.android.mmsextract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void removeSaved() {
        // A save here writes into the same directory that SaveAttachmentTest uses, so its cleanup
        // is reused.
        new SaveAttachmentTest().removeSaved();
    }

    @Test
    public void changedSettingsTakeEffectOnReturn() throws Exception {
        Phone.putInbox();
        ActivityController<SaveMMSListActivity> list = Robolectric.buildActivity(SaveMMSListActivity.class).setup();
        Phone.chooseMenuItem(list.get(), "Settings");
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ListPreference sortOrder = (ListPreference) settings.findPreference("sortOrder");
        EditTextPreference saveDirectory = (EditTextPreference) settings.findPreference("saveDirectory");
        // With no stored values, these are the defaults the preference screen shows.
        assertEquals("thread_id, date DESC", sortOrder.getValue());
        assertEquals("SavedMMS", saveDirectory.getText());

        sortOrder.setValue("date ASC");
        saveDirectory.setText(SaveAttachmentTest.DIRECTORY.getName());
        // The list only picks up the new values when it comes back to the foreground, as after
        // leaving the settings screen.
        list.pause().stop().restart().start().resume();
        ListView rows = (ListView) list.get().findViewById(android.R.id.list);
        Phone.awaitThumbnails((MMSAdapter) rows.getAdapter());
        // With date ASC, the raw date values run from data.bin's 1714564800 through song's
        // 1717243200 and the clip's 1718452800 to the picture's 1719835200. Song now follows a row
        // from another thread, so it shows Alice's header.
        assertEquals("%555%1234: data.bin", Phone.row(rows, 0));
        assertEquals("Alice: song.amr", Phone.row(rows, 1));
        assertEquals("Alice: Beach day", Phone.row(rows, 3));

        // Row 1 is now song.amr, and it must land in the directory chosen in settings.
        SaveAttachmentTest.tap(rows, 1);
        SaveAttachmentTest.save();
        assertTrue(new File(SaveAttachmentTest.DIRECTORY, "song.amr").exists());
    }
}
