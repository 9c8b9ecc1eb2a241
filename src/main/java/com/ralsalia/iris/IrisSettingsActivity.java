/*
 * Settings screen that enables or disables its top-level preferences according to night display
 * and reading-mode state. It watches the night-display secure setting through
 * NightDisplayObserver, which copies the value into prefs and calls refreshPreferences, and
 * onResume refreshes as well. Resume and focus flags record where the activity is in its
 * lifecycle.
 */
package com.ralsalia.iris;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * Settings UI
 */
@SuppressWarnings("deprecation")
public class IrisSettingsActivity extends PreferenceActivity {
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ContentObserver nightDisplayObserver;
    SharedPreferences prefs;
    /**
     * True from onResume until onPause; NightDisplayObserver reads it.
     */
    boolean resumed;
    private boolean focusGained;
    /**
     * Set in onResume and cleared on the next focus change, so it marks the first focus change
     * after each resume.
     */
    private boolean resumedNow;

    /**
     * Reads the current user's value (-2); a missing setting counts as off.
     */
    public boolean isNightDisplayOn() {
        try {
            return Settings.Secure.getIntForUser(getContentResolver(),
                    Settings.Secure.NIGHT_DISPLAY_ACTIVATED, -2) == 1;
        } catch (Settings.SettingNotFoundException ignore) {}
        return false;
    }

    public boolean isReadingModeOn() {
        return IrisEnhanceActivity.isReadingModeAlwaysEnable(prefs);
    }


    /**
     * Walks only the screen's top-level preferences. Night display and reading mode stay enabled,
     * sunlight display is left as it is, and every other keyed preference is disabled while night
     * display or always-on reading mode is active. Example: night display on disables multimedia
     * enhancement.
     */
    protected void refreshPreferences() {
        // Instances whose toString() contains ReadingmodeActivity skip this refresh.
        if (this.toString().contains("ReadingmodeActivity")) return;
        if (getPreferenceScreen() == null) return;
        for (int i = 0, N = getPreferenceScreen().getPreferenceCount(); i < N; ++i) {
            Preference preference = getPreferenceScreen().getPreference(i);
            if (preference.getKey() != null) {
                if (!preference.getKey().equals("reading_mode_always_enable")
                        && !preference.getKey().equals("night_display")) {
                    // the sunlight preference is left as it is
                    if (preference.getKey().equals("sunlight_display")) {
                        continue;
                    }
                    // Both states are read again for each preference rather than once per refresh.
                    if (isNightDisplayOn() || isReadingModeOn()) {
                        preference.setEnabled(false);
                        continue;
                    }
                }
                preference.setEnabled(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The observer runs on the main thread, so its refreshPreferences call can touch views.
        nightDisplayObserver = new NightDisplayObserver(this, new Handler(Looper.getMainLooper()));
        final ContentResolver resolver = getContentResolver();
        resolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.NIGHT_DISPLAY_ACTIVATED)
                ,false, nightDisplayObserver);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_settings);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(nightDisplayObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        focusGained = false;
        resumedNow = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPreferences();

        if (getListView() != null) {
            getListView().setDivider(null);
        }

        resumed = true;
        resumedNow = true;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // focusGained is set only when focus arrives while the activity is resumed.
        if (resumed && hasFocus) {
            focusGained = true;
        }

        if (hasFocus & resumedNow) {
            if (isNightDisplayOn()) {
            }
        }

        // Cleared after every focus change, so only the first change after a resume sees
        // resumedNow true.
        resumedNow = false;
    }
}
