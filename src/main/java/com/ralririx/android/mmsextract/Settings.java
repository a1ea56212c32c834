/*
 * Loads the sort order and save directory from the default shared preferences. It decides whether
 * to show the change log by comparing the installed version code with the one stored by the last
 * commit. commit writes the version code and both values back, which marks the current version as
 * seen.
 */
package com.ralririx.android.mmsextract;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class Settings {
    private static final String DEFAULT_SORT_ORDER = "thread_id, date DESC";
    private static final String DEFAULT_SAVE_DIRECTORY = "SavedMMS";
    private static final int DEFAULT_VERSION_CODE = -1;

    private SharedPreferences prefs;

    private String sortOrder;
    private String saveDirectory;
    private int lastVersionCode;
    private boolean displayChangelog;

    public Settings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        sortOrder = prefs.getString("sortOrder", DEFAULT_SORT_ORDER);
        saveDirectory = prefs.getString("saveDirectory", DEFAULT_SAVE_DIRECTORY);

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo("com.ralririx.android.mmsextract", 0);

            lastVersionCode = prefs.getInt("versionCode", DEFAULT_VERSION_CODE);
            // The default of -1 makes a first run with nothing stored count as a new version.
            displayChangelog = info.versionCode != lastVersionCode;
            lastVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void commit() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("versionCode", lastVersionCode);
        editor.putString("sortOrder", sortOrder);
        editor.putString("saveDirectory", saveDirectory);
        editor.commit();
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getSaveDirectory() {
        return saveDirectory;
    }

    public boolean isDisplayChangelog() {
        return displayChangelog;
    }
}
