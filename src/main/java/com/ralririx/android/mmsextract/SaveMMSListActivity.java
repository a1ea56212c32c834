/*
 * Shows the attachment list and saves a chosen attachment to external storage. onResume reloads
 * the settings, may show the change log once, builds a fresh MMSAdapter and connects the media
 * scanner. onPause disconnects the scanner and stops that adapter's loader thread, so the two must
 * stay paired. A tap opens a dialog prefilled with a filename not yet used in the save directory,
 * and Save copies the part's bytes there and asks the media scanner to index the file.
 */
package com.ralririx.android.mmsextract;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.admob.android.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SaveMMSListActivity extends ListActivity implements MediaScannerConnection.MediaScannerConnectionClient, AdapterView.OnItemClickListener {
    private ListView list;
    private ProgressDialog progress;
    private MediaScannerConnection scanner;
    private Settings settings;
    private AdView ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mmslist);
        
        setTitle("Save MMS - Scanning Inbox...");
        list = (ListView) findViewById(android.R.id.list);
        list.setOnItemClickListener(this);

        // Created once per activity, but connected on each resume and disconnected on each pause.
        scanner = new MediaScannerConnection(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Taken on every resume, so a save directory changed in settings takes effect on return.
        settings = new Settings(this);
        // After an install or upgrade, What's New opens once; commit records the version as seen.
        if (settings.isDisplayChangelog()) {
            startActivity(new Intent(this, HtmlDialogActivity.class)
                    .putExtra("resourceId", R.raw.changes).putExtra("label", "What's Changed"));
            settings.commit();
        }
        Log.d("SaveMMS", "Loading List");
        // A new adapter rescans the inbox on every resume, so messages that arrived while the
        // activity was paused appear.
        setListAdapter(new MMSAdapter(this));
        Log.d("SaveMMS", "Done List");
        scanner.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner.disconnect();
        // onResume builds a new adapter, so this one's loader thread ends here.
        ((MMSAdapter) getListAdapter()).stop();
    }

    /**
     * Required by MediaScannerConnectionClient. Nothing is done on connect or when a scan
     * completes.
     */
    public void onMediaScannerConnected() {
    }

    public void onScanCompleted( String path, Uri uri) {
    }

    @Override  
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0, 1 and 2 are the cases matched in onMenuItemSelected.
        menu.add(0, 0, 0, "What's New").setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, 1, 0, "Instructions").setIcon(android.R.drawable.ic_menu_help);
        menu.add(0, 2, 0, "Settings").setIcon(android.R.drawable.ic_menu_preferences);
        return super.onCreateOptionsMenu(menu);
    }  

    @Override  
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch(item.getItemId()) {  
        case 0:  
            Intent infoIntent = new Intent(this, HtmlDialogActivity.class);
            infoIntent.putExtra("resourceId", R.raw.changes);
            infoIntent.putExtra("label", "What's Changed");
            startActivity(infoIntent);
            break;  
        case 1:
            Intent instructionsIntent = new Intent(this, HtmlDialogActivity.class);
            instructionsIntent.putExtra("resourceId", R.raw.instructions);
            instructionsIntent.putExtra("label", "Instructions");
            startActivity(instructionsIntent);
            break;
        case 2:
            startActivity(new Intent(this, SettingsActivity.class));
            break;
        }  
        return super.onMenuItemSelected(featureId, item);  
    }  

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Final so that the Save button's listener can pass this item to saveItem.
        final MMSItem item = (MMSItem) getListAdapter().getItem(position);

        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);

        // The icon is the item's cached thumbnail, which is null for audio, video and unknown
        // items and for images not yet loaded.
        AlertDialog alertDialog = new AlertDialog.Builder(SaveMMSListActivity.this)
        .setIcon(new BitmapDrawable(item.getBitmap()))
        .setTitle("Choose a filename")
        .setView(textEntryView)
        .setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                EditText editText = 
                    (EditText) textEntryView.findViewById(R.id.filename_edit);
                // The text is used as entered, so the user may change the suggested name. saveItem
                // checks again whether that file exists.
                String entered = editText.getText().toString();
                saveItem(item, entered);
            }
        })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel
            }
        })
        .create();

        EditText editText = 
            (EditText) textEntryView.findViewById(R.id.filename_edit);
        // Same directory as saveItem, here with a trailing slash so that names can be appended
        // directly.
        String directory = "/sdcard/" + settings.getSaveDirectory() + "/";
        String filenameFull = item.getFilename();
        String filename;
        String extension = "";
        // Splits at the last dot, so a.b.jpg gives the base a.b and the extension .jpg. Without a
        // dot, the extension is empty.
        int i = filenameFull.lastIndexOf(".");
        if (i != -1) {
            extension = filenameFull.substring(i);
            filename = filenameFull.substring(0, i);
        } else {
            filename = filenameFull;
        }
        String badFilename = directory + filenameFull;
        String suggestedFilename = filenameFull;

        // The file exists - keep adding a number until we find one which doesn't exist
        if (new File(badFilename).exists()) {
            // For example, if photo.jpg exists, photo-1.jpg, photo-2.jpg and so on are tried until
            // one is free, and that name is suggested.
            i = 0;
            do {
                ++i;
                badFilename = directory + filename + "-" + i + extension;
            } while (new File(badFilename).exists());
            suggestedFilename = filename + "-" + i + extension;
        }

        editText.setText(suggestedFilename);

        alertDialog.show();
    }

    public void saveItem(MMSItem item, String filename) {
        String filenameFull = null;
        // No trailing slash here; the filename is joined with one below.
        String directory = "/sdcard/" + settings.getSaveDirectory();

        // Make the SaveMMS directory if it doesn't exist
        File saveDirectory = new File(directory);
        // Also creates missing parent directories. If the directory cannot be made, opening the
        // output stream below fails and the outer catch reports it.
        saveDirectory.mkdirs();

        try {
            Uri partURI = item.getUri();
            filenameFull = directory + "/" + filename;

            File localFile = new File(filenameFull);

            // Make sure the file doesn't exist
            if (!localFile.exists()) {
                // The part is opened first, so an unreadable part leaves no file behind. Both
                // streams are closed however the copy ends.
                try (InputStream is = getContentResolver().openInputStream(partURI);
                        FileOutputStream out = new FileOutputStream(filenameFull)) {
                    byte[] b = new byte[4096];
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    for (int len = is.read(b); len >= 0; len = is.read(b)) {
                        out.write(b, 0, len);
                    }
                } catch (IOException e) {
                    // A partial copy is removed; the error toast below still shows.
                    localFile.delete();
                    throw e;
                }

                String logMessage = "File has been saved as " + filenameFull;
                Toast.makeText(this, logMessage, Toast.LENGTH_SHORT).show();
            } else {
                // An existing file is never overwritten. The user is told, and the file is still
                // passed to the scanner.
                Toast.makeText(this, filenameFull + " already exists.", Toast.LENGTH_SHORT).show();
            }

            // Scan the file with the MediaScanner
            scanner.scanFile(filenameFull, item.getType());
        } catch (Exception e) {
            // In case the SD Card is not available, warn the user
            String message = 
                e.getMessage() + ".\n" + 
                "Error saving file to " + filenameFull + ".\n" +
                "Your SD Card may not be accessable right now.";
            // Covers any exception in the block, including a copy error rethrown after its partial
            // file is deleted.
            Toast.makeText(this, message, Toast.LENGTH_LONG).show(); 
        }
    }
}
