/*
 * Settings screen for reading mode. When the host reports the feature supported, it shows the
 * reading-mode preferences and keeps the Do Not Disturb and Less Disturbing switches in step with
 * the system settings; otherwise it hands off to the system screen and closes. The switch states
 * live in the default shared preferences under "do_not_disturb" and "less_disturb": the sync
 * methods and the zen-mode observer write those keys from system settings, and
 * onSharedPreferenceChanged pushes each written value back into its switch. The observer is
 * registered only between onResume and onPause, so onResume re-syncs both keys. The managed-apps
 * list is rebuilt on resume and after the add-apps screen returns RESULT_OK.
 */
package com.ralsalia.iris.readingmode;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.Log;

import com.ralsalia.iris.App;
import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.R;
import com.ralsalia.iris.program.FeatureControl;
import com.ralsalia.iris.program.ProgramManager;
import com.ralsalia.iris.program.ProgramFactory;
import com.ralsalia.iris.IrisSettingsActivity;
import com.ralsalia.iris.multimediaenhancement.DeviderSwitchPreference;

/**
 * The shared-preference listener is registered only on the supported path, in onCreate, and
 * removed in onDestroy.
 */
@Deprecated
public class ReadingmodeActivity extends IrisSettingsActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Stays null when the feature is unsupported; refreshManagedApps and onDestroy check for that.
     */
    private ManageHeadReadingmodeAppsPreference manageAppsPreference;
    private SwitchPreference alwaysEnablePreference;
    private SharedPreferences sharedPreferences;
    /**
     * Created only on the supported path; it is registered in onResume and removed in onPause.
     */
    private ZenModeObserver zenObserver;
    private DeviderSwitchPreference doNotDisturbPreference;
    private DeviderSwitchPreference lessDisturbPreference;
    /**
     * Host feature control from ProgramManager; onResume reads it again to decide whether to
     * finish.
     */
    private FeatureControl featureFlags;
    /**
     * Runs when the divider area of the Do Not Disturb switch is tapped and opens the system zen
     * mode settings.
     */
    DeviderSwitchPreference.ClickCallback doNotDisturbAction = () ->
            startActivity(new Intent(android.provider.Settings.ACTION_ZEN_MODE_SETTINGS));
    /**
     * Opens a Less Disturbing fragment inside the system Settings app through its SubSettings
     * activity and the show-fragment extra.
     */
    DeviderSwitchPreference.ClickCallback lessDisturbAction = () -> {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.SubSettings");
        intent.putExtra(":settings:show_fragment", "com.ralsalia.notification.TctLessDisturbingSettings");
        // NEW_TASK starts it in its own task, and CLEAR_TOP removes activities above an existing
        // instance instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    };

    /**
     * Helper method for clients to set Less Disturbing status.
     */
    public static void setLessDisturbEnabled(SharedPreferences sharedPreferences, boolean enable) {
        // Writes the same key as the Less Disturbing switch, so onSharedPreferenceChanged moves
        // the switch to match.
        sharedPreferences.edit().putBoolean("less_disturb", enable).apply();
    }

    /**
     * Helper method for clients to determine whether Less Disturbing is turned on.
     */
    public static boolean isLessDisturbEnabled(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean("less_disturb", false);
    }

    /**
     * Helper method for clients to set Do Not Disturb enabled state.
     */
    public static void setDoNotDisturbEnabled(SharedPreferences sharedPreferences, boolean enable) {
        // Writes the same key as the Do Not Disturb switch, so the switch follows through
        // onSharedPreferenceChanged.
        sharedPreferences.edit().putBoolean("do_not_disturb", enable).apply();
    }

    /**
     * Helper method for clients to determine whether Do Not Disturb is turned on.
     */
    public static boolean isDoNotDisturbEnabled(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean("do_not_disturb", false);
    }

    /**
     * Falls back to ZEN_MODE_OFF when the global setting is absent.
     */
    private int getZenMode() {
        return Settings.Global.getInt(getContentResolver(), "zen_mode",
                Settings.Global.ZEN_MODE_OFF);
    }

    /**
     * Copies the system Less Disturbing state into the stored key, and writes only when the two
     * differ.
     */
    private void syncLessDisturb() {
        boolean enable = isLessDisturbEnabled(sharedPreferences);
        boolean systemOn = isLessDisturbSystemOn();
        if (enable != systemOn) {
            setLessDisturbEnabled(sharedPreferences, systemOn);
        }
    }

    /**
     * Only two zen modes are mapped: IMPORTANT_INTERRUPTIONS sets the key true and OFF sets it
     * false, while any other mode, such as alarms only, leaves the stored value as it is. Example:
     * stored false with zen mode IMPORTANT_INTERRUPTIONS writes true, and stored true with the
     * same mode writes nothing.
     */
    private void syncDoNotDisturb() {
        boolean doNotDisturbEnabled = isDoNotDisturbEnabled(sharedPreferences);
        int zenMode = getZenMode();
        if (zenMode == Settings.Global.ZEN_MODE_IMPORTANT_INTERRUPTIONS && !doNotDisturbEnabled) {
            setDoNotDisturbEnabled(sharedPreferences, true);
        } else if (zenMode == Settings.Global.ZEN_MODE_OFF && doNotDisturbEnabled) {
            setDoNotDisturbEnabled(sharedPreferences, false);
        }
    }

    /**
     * A missing system setting counts as on because the default is 1; any other stored value means
     * off.
     */
    private boolean isLessDisturbSystemOn() {
        return Settings.System.getInt(getContentResolver(),
                "TCL_LESS_DIDTUTBING_MODE", 1) == 1;
    }

    private void refreshManagedApps() {
        if (manageAppsPreference != null) {
            manageAppsPreference.refreshManagedApps();
        }
    }

    /**
     * Same mapping as syncDoNotDisturb, run by the observer while the screen is resumed, with a
     * debug log of the new mode.
     */
    private void onZenModeChanged() {
        int zenMode = Settings.Global.getInt(getContentResolver(), "zen_mode",
                Settings.Global.ZEN_MODE_OFF);
        if (App.debugEnabled) {
            Log.d("ReadingmodeActivity","onChange: currentMode - " + zenMode);
        }

        boolean doNotDisturbEnabled = isDoNotDisturbEnabled(sharedPreferences);

        if (zenMode == Settings.Global.ZEN_MODE_IMPORTANT_INTERRUPTIONS && !doNotDisturbEnabled) {
            setDoNotDisturbEnabled(sharedPreferences, true);
        } else if (zenMode == Settings.Global.ZEN_MODE_OFF && doNotDisturbEnabled) {
            setDoNotDisturbEnabled(sharedPreferences, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the add-apps screen started from onPreferenceTreeClick.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            refreshManagedApps();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        featureFlags = ProgramManager.getInstance().getHost();
        // Supported path: load the screen, wire the divider callbacks and start listening to
        // changes in the stored keys.
        if (featureFlags.isSupported(ProgramFactory.FeatureType.TYPE_READINGMOE)) {
            addPreferencesFromResource(R.xml.reading_mode_settings);
            manageAppsPreference = (ManageHeadReadingmodeAppsPreference) findPreference("key_iri_manager_readingmode_app");
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            alwaysEnablePreference = (SwitchPreference) findPreference("reading_mode_always_enable");
            // These keys must map to DeviderSwitchPreference in the XML, or the casts throw.
            doNotDisturbPreference = (DeviderSwitchPreference) findPreference("do_not_disturb");
            lessDisturbPreference = (DeviderSwitchPreference) findPreference("less_disturb");
            doNotDisturbPreference.setClickCallback(doNotDisturbAction);
            lessDisturbPreference.setClickCallback(lessDisturbAction);
            // Registered before onResume's sync writes, so those key changes reach the switches.
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            refreshManagedApps();
            // Only created here; onResume registers it.
            zenObserver = new ZenModeObserver();
        } else {
            // Unsupported: hands off to the system reading-mode settings in a new task, and
            // onResume then finishes this screen. This screen answers the action too, so the
            // system settings package is named, or the hand-off would come back here.
            Intent readingModeSettingsIntent
                    = new Intent("android.settings.READINGMODE_SETTINGS");
            readingModeSettingsIntent.setPackage("com.android.settings");
            readingModeSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(readingModeSettingsIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharedPreferences != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        if (manageAppsPreference != null) {
            manageAppsPreference.unregister();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops zen-mode updates while the screen is not in the foreground; onResume re-syncs to
        // cover that gap.
        if (zenObserver != null) {
            zenObserver.unregister(getContentResolver());
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.getKey().equals("reading_mode_add_apps")) {
            Intent intent = preference.getIntent();
            if (intent != null) {
                startActivityForResult(preference.getIntent(), 1);
                return true;
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish() does not return early, so the rest of onResume still runs, where the null
        // checks skip the observer and the app refresh.
        if (!featureFlags.isSupported(ProgramFactory.FeatureType.TYPE_READINGMOE)){
            finish();
        }

        if (zenObserver != null) {
            zenObserver.register(getContentResolver());
        }
        refreshManagedApps();
        // Picks up zen-mode and Less Disturbing changes made while the screen was paused, for
        // example in the settings screens that the divider callbacks open.
        syncDoNotDisturb();
        syncLessDisturb();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        boolean newState;
        // Each branch reads the stored value and sets the switch only when it differs, so the UI
        // follows writes from the sync methods, the observer and the quick settings tile.
        if ("reading_mode_always_enable".equals(key)) {
            newState = IrisEnhanceActivity.isReadingModeAlwaysEnable(this.sharedPreferences);
            if (alwaysEnablePreference != null && alwaysEnablePreference.isChecked() != newState) {
                alwaysEnablePreference.setChecked(newState);
            }
        } else if ("do_not_disturb".equals(key)) {
            newState = this.sharedPreferences.getBoolean("do_not_disturb", false);
            if (doNotDisturbPreference != null && doNotDisturbPreference.isChecked() != newState) {
                doNotDisturbPreference.setChecked(newState);
            }
        } else if ("less_disturb".equals(key)) {
            newState = this.sharedPreferences.getBoolean("less_disturb", false);
            if (lessDisturbPreference != null && lessDisturbPreference.isChecked() != newState) {
                lessDisturbPreference.setChecked(newState);
            }
        }
    }

    /**
     * Watches the global zen mode and zen config etag settings for all users and calls
     * onZenModeChanged when either changes.
     */
    class ZenModeObserver extends ContentObserver {
        private final Uri zenModeUri = Settings.Global.getUriFor("zen_mode");
        // Uri of the global setting that will change if the zen config has been changed.
        private final Uri zenModeEtagUri = Settings.Global.getUriFor("zen_mode_config_etag");

        public ZenModeObserver() {
            // The Handler binds to the looper of the thread that builds the observer, here the
            // main thread in onCreate, so callbacks run there.
            super(new Handler());
        }

        public void register(ContentResolver resolver) {
            resolver.registerContentObserver(zenModeUri, false, this,
                    UserHandle.USER_ALL);
            resolver.registerContentObserver(zenModeEtagUri, false, this,
                    UserHandle.USER_ALL);
        }

        public void unregister(ContentResolver resolver) {
            // One call removes both registrations because they share this observer.
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Both branches do the same work, and a given uri matches at most one of them.
            if (zenModeUri.equals(uri)) {
                onZenModeChanged();
            }
            if (zenModeEtagUri.equals(uri)) {
                onZenModeChanged();
            }
        }
    }
}
