/*
 * Before loading the preference screen, commits the current or default settings, which also
 * records the installed version as seen.
 */
package com.ralririx.android.mmsextract;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Settings settings = new Settings(this);
        settings.commit();
        
        addPreferencesFromResource(R.layout.settings);
    }
}
