/*
 * Main-thread observer for the settings screen: when the night-display setting changes, it copies
 * the new state into prefs and re-runs refreshPreferences on the activity.
 */
package com.ralsalia.iris;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

class NightDisplayObserver extends ContentObserver {

    final IrisSettingsActivity settingsActivity;

    NightDisplayObserver(IrisSettingsActivity activity, Handler handler) {
        super(handler);
        settingsActivity = activity;
    }

    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // A null URI or any other key skips the sync.
        final String param = uri == null ? null : uri.getLastPathSegment();
        if(param != null && param.equals(Settings.Secure.NIGHT_DISPLAY_ACTIVATED)) {
            IrisEnhanceActivity.setNightDisplay(settingsActivity.prefs, settingsActivity.isNightDisplayOn());
            settingsActivity.refreshPreferences();
        }
        if(settingsActivity.isNightDisplayOn() && settingsActivity.resumed){
        }
    }
}
