/*
 * Stand-in for the phone's own stores, which are not part of this app: the MMS store
 * (content://mms/inbox, content://mms/part, content://mms/part/<id> opened as the file in its
 * _data column), the conversation list (content://mms-sms//conversations), the contacts
 * (content://contacts/phones) and the media scanner (authority media, its scan_file call).
 * One SQLite database holds a table for each; the host registers this provider under each
 * authority and puts rows in with ContentResolver.insert.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class PhoneStoresProvider extends ContentProvider {
    private static final String[] TABLES = {
        "inbox (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER, sub TEXT)",
        "part (_id INTEGER PRIMARY KEY, mid INTEGER, name TEXT, ct TEXT, _data TEXT)",
        "conversations (thread_id INTEGER PRIMARY KEY, address TEXT)",
        "phones (_id INTEGER PRIMARY KEY, name TEXT, number TEXT)",
        "files (_id INTEGER PRIMARY KEY, _data TEXT)",
    };

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), "phonestores.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The table is the first path segment: inbox, part, conversations, phones or files. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    /**
     * The mode is ignored and the part file is always opened read-only, whereas Android's MMS
     * provider opens part files in the mode requested.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor part = db.query("part", new String[] {"_data"}, "_id=?",
                new String[] {uri.getLastPathSegment()}, null, null, null)) {
            if (!part.moveToFirst()) {
                throw new FileNotFoundException("No part " + uri);
            }
            return ParcelFileDescriptor.open(new File(part.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** The media scanner's scan_file call: records the path and returns its row's uri. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ContentValues values = new ContentValues();
        values.put("_data", arg);
        Bundle result = new Bundle();
        result.putParcelable(Intent.EXTRA_STREAM, insert(Uri.parse("content://media/files"), values));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Changes no rows and reports 0, whereas the real phone stores update matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Deletes nothing and reports 0, whereas the real phone stores remove matching rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
