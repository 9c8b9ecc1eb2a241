/*
 * Multimedia enhancement settings screen that opens the add-apps screen for a result with request
 * code 1 and, on RESULT_OK, refreshes the managed-apps preference so that newly chosen apps
 * appear.
 */
package com.ralsalia.iris.multimediaenhancement;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.ralsalia.iris.R;
import com.ralsalia.iris.IrisSettingsActivity;

public class MultiMediaEnhancementActivity extends IrisSettingsActivity {
    private ManageHeadMultimediaEnhancementAppsPreference manageAppsPreference;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 pairs with startActivityForResult in onPreferenceTreeClick; any other result only
        // reaches the superclass.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            manageAppsPreference.queryLauncherApps();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.multi_media_enhancement_settings);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // The XML must declare this key with a ManageHeadMultimediaEnhancementAppsPreference, or
        // the cast fails; onDestroy and onActivityResult both rely on this field being set.
        manageAppsPreference = (ManageHeadMultimediaEnhancementAppsPreference) findPreference("key_iri_manager_multimedia_app");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the app-list observer that the preference registered in its constructor.
        manageAppsPreference.unregister();
    }

    @Override
    public boolean onPreferenceTreeClick (PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.getKey().equals("multimedia_add_apps")) {
            Intent intent = preference.getIntent();
            // With no intent attached, the click falls through to the default handling.
            if (intent != null) {
                startActivityForResult(preference.getIntent(), 1);
                return true;
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
