/*
 * Drives the save flow from tapping a row through the filename dialog to the file written under
 * the save directory. It covers the default name, -1 and -2 names that avoid existing files,
 * refusal to overwrite, and the toast for a part that cannot be read. The save directory
 * preference is set before the activity starts, and files left by a test are deleted afterwards.
 */
package com.ralririx.android.mmsextract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SaveAttachmentTest {
    /**
     * Other tests use this directory too, so its name is the value given to the saveDirectory
     * preference and these files are its expected location.
     */
    static final File DIRECTORY = new File("/sdcard/SaveMMSTest");

    private ListView list;

    @Before
    public void launch() throws Exception {
        // Only the folder name is stored, and files are expected under /sdcard with that name.
        // commit writes at once, before the activity reads the preference.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("saveDirectory", DIRECTORY.getName()).commit();
        Phone.putInbox();
        list = (ListView) Robolectric.buildActivity(SaveMMSListActivity.class).setup().get()
                .findViewById(android.R.id.list);
        Phone.awaitThumbnails((MMSAdapter) list.getAdapter());
    }

    @After
    public void removeSaved() {
        // listFiles gives null when the directory was never created, which the loop guard allows
        // for. The directory is deleted last because File.delete leaves a non-empty directory in
        // place.
        File[] saved = DIRECTORY.listFiles();
        for (int i = 0; saved != null && i < saved.length; i++) {
            saved[i].delete();
        }
        DIRECTORY.delete();
    }

    /** Taps the row and returns the filename the dialog offers. */
    static EditText tap(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Choose a filename", shadowOf(dialog).getTitle().toString());
        return (EditText) dialog.findViewById(R.id.filename_edit);
    }

    static void save() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the button, including the toast that tests read
        // next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesTappedPartToTheSaveDirectory() throws Exception {
        // Row 0 is Alice's picture, so the offered name is its part name and the saved bytes must
        // equal picture.png.
        assertEquals("beach.png", tap(list, 0).getText().toString());
        save();

        File saved = new File(DIRECTORY, "beach.png");
        assertEquals("File has been saved as " + saved, ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(Paths.get(Phone.resource("picture.png"))), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void neverOverwritesAnExistingFile() throws Exception {
        DIRECTORY.mkdirs();
        Files.write(new File(DIRECTORY, "beach.png").toPath(), new byte[] {1});
        // With beach.png taken the dialog offers beach-1.png, and with that also taken it offers
        // beach-2.png: the number goes before the extension and counts up until a free name is
        // found.
        assertEquals("beach-1.png", tap(list, 0).getText().toString());
        Files.write(new File(DIRECTORY, "beach-1.png").toPath(), new byte[] {2});
        EditText filename = tap(list, 0);
        assertEquals("beach-2.png", filename.getText().toString());

        // A name typed back over an existing file is refused with a toast, and the old one-byte
        // content stays unchanged.
        filename.setText("beach.png");
        save();
        assertEquals(new File(DIRECTORY, "beach.png") + " already exists.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(DIRECTORY, "beach.png").toPath()));
    }

    @Test
    public void unreadablePartToastsTheError() {
        // Row 3 is data.bin, whose file path does not exist, so the save fails. The assertion
        // message carries the whole toast text when the expected part is not found.
        tap(list, 3);
        save();
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().contains("Error saving file to " + new File(DIRECTORY, "data.bin")));
    }
}
