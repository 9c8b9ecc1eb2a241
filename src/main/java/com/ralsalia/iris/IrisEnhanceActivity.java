/*
 * Settings screen for the display-enhancement switches, backed by the default shared preferences.
 * Its static helpers read and write the preference keys with per-key defaults and are also called
 * by the services. On each resume, initPreferences looks up every preference, removes those whose
 * feature the host reports unsupported, and copies real system state back into the stored values.
 * onSharedPreferenceChanged then keeps each switch's checked state equal to the stored value and
 * refreshes the screen. The listener is registered in onCreate and removed in onDestroy, so
 * changes made while paused still reach it.
 */
package com.ralsalia.iris;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.ralsalia.iris.multimediaenhancement.DeviderSwitchPreference;
import com.ralsalia.iris.program.ProgramFactory;
import com.ralsalia.iris.program.ProgramManager;
import com.ralsalia.iris.readingmode.ReadingModeController;
import com.ralsalia.iris.screencolor.util.ColorModePrefs;
import com.ralsalia.iris.ui.FeatureUiChecker;
import com.ralsalia.iris.util.ColorMode;
import com.ralsalia.iris.widget.TctTrueVisionImagePreference;

public class IrisEnhanceActivity extends IrisSettingsActivity implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * This is the program host, assigned in onCreate; syncReadingMode reads its isActive state.
     */
    ReadingModeController readingModeManager;
    private TctTrueVisionImagePreference visionImagePref;
    private SwitchPreference multimediaPref;
    private SwitchPreference sdrToHdrPref;
    private SwitchPreference sunlightPref;
    private DeviderSwitchPreference readingModePref;
    private DeviderSwitchPreference nightDisplayPref;
    /**
     * Click callbacks for the two divider switches, attached in initPreferences.
     */
    DeviderSwitchPreference.ClickCallback readingModeListener = new ReadingModeSwitchListener(this);

    DeviderSwitchPreference.ClickCallback nightDisplayListener = new NightDisplaySwitchListener(this);
    private FeatureUiChecker featureChecker;

    /**
     * Defaults differ by key: multimedia, SDR-to-HDR and sunlight read true when unset, while
     * reading mode and night display read false.
     */
    public static void setNightDisplay(SharedPreferences mPrefs, boolean dayNightEnable) {
        mPrefs.edit().putBoolean("night_display", dayNightEnable).apply();
    }

    public static boolean isMultimediaEnhancement(SharedPreferences mPrefs) {
        return mPrefs.getBoolean("multimedia_enhancement", true);
    }

    public static void setReadingModeAlwaysEnable(SharedPreferences mPrefs, boolean readingModeAlwaysEnable) {
        mPrefs.edit().putBoolean("reading_mode_always_enable", readingModeAlwaysEnable).apply();
    }

    public static boolean isNightDisplay(SharedPreferences mPrefs) {
        return mPrefs.getBoolean("night_display", false);
    }

    public static void setSunlightDisplay(SharedPreferences mPrefs, boolean sunligtEnable) {
        mPrefs.edit().putBoolean("sunlight_display", sunligtEnable).apply();
    }

    public static boolean isReadingModeAlwaysEnable(SharedPreferences mPrefs) {
        return mPrefs.getBoolean("reading_mode_always_enable", false);
    }

    public static boolean isSdrToHdr(SharedPreferences mPrefs) {
        return mPrefs.getBoolean("sdr_to_hdr", true);
    }

    private void ensureHeaderImage() {
        // Adds the header only when the list has none, so repeated calls never stack headers. If
        // inflation throws ClassCastException it is logged and the screen shows no header. The
        // layout params are match-parent width and wrap-content height.
        if (this.getListView().getHeaderViewsCount() == 0) {
            try {
                View viewHead = LayoutInflater.from(this).inflate(R.layout.lottie_layout, this.getListView(), false);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -2);
                viewHead.setLayoutParams(layoutParams);
                this.getListView().addHeaderView(viewHead);
            } catch (ClassCastException e) {
                Log.d("IrisEnhanceActivity", "ensureAddHeadImage: " + e);
            }

        }
    }

    public static boolean isSunlightDisplay(SharedPreferences mPrefs) {
        return mPrefs.getBoolean("sunlight_display", true);
    }

    private void initPreferences() {

        multimediaPref = (SwitchPreference) findPreference("multimedia_enhancement");

        // When the feature is supported, the preference is used without a null check, so the XML
        // must contain this key.
        if (featureChecker.isFeatureSupported(null, ProgramFactory.FeatureType.TYPE_VISUAL_ENHANCE)) {
            multimediaPref.setOnPreferenceChangeListener(this);
        } else {
            if (multimediaPref != null) {
                Log.d("IrisEnhanceActivity", "initIrisPrefence: remove image");
                this.getPreferenceScreen().removePreference(multimediaPref);
            }
        }

        visionImagePref = (TctTrueVisionImagePreference) this.findPreference("display_demo");
        sdrToHdrPref = (SwitchPreference) this.findPreference("sdr_to_hdr");

        // The SDR-to-HDR switch is removed only when both video and game enhancement are
        // unsupported.
        if (!featureChecker.isFeatureSupported(null, ProgramFactory.FeatureType.TYPE_VIDEO_ENHANCE)
                && !featureChecker.isFeatureSupported(null, ProgramFactory.FeatureType.TYPE_GAME)) {
            if (sdrToHdrPref != null) {
                Log.d("IrisEnhanceActivity", "initIrisPrefence: remove game video");
                this.getPreferenceScreen().removePreference(sdrToHdrPref);
            }
        }

        updateScreenColorSummary();


        sunlightPref = (SwitchPreference) findPreference("sunlight_display");

        if (featureChecker.isFeatureSupported(null, ProgramFactory.FeatureType.TYPE_SUNSHINE_SCRENN)) {
            this.syncSunlightSetting();
        } else {
            if (sunlightPref != null) {
                Log.d("IrisEnhanceActivity", "initIrisPrefence: remove sunshine");
                this.getPreferenceScreen().removePreference(sunlightPref);
            }
        }


        readingModePref = (DeviderSwitchPreference) findPreference("reading_mode_always_enable");

        // As with multimedia, a supported reading mode needs the preference present, since
        // setClickCallback is called on it directly.
        if (featureChecker.isFeatureSupported(null, ProgramFactory.FeatureType.TYPE_READINGMOE)) {
            readingModePref.setClickCallback(readingModeListener);
            this.syncReadingMode();
        } else {
            if (readingModePref != null) {
                Log.d("IrisEnhanceActivity", "initIrisPrefence: remove reading mode");
                this.getPreferenceScreen().removePreference(readingModePref);
            }
        }

        nightDisplayPref = (DeviderSwitchPreference) findPreference("night_display");


        // Night display is not gated by the feature checker, and its stored value is synced even
        // if the preference is missing.
        if (nightDisplayPref != null)
            nightDisplayPref.setClickCallback(nightDisplayListener);
        this.syncNightDisplay();
    }

    private void syncNightDisplay() {
        boolean dayNightPrefEnable = isNightDisplay(prefs);
        boolean realEnable = isNightDisplayOn();
        // The stored value follows the real state, never the reverse; because the listener is
        // registered, the write also updates the switch through onSharedPreferenceChanged.
        if (dayNightPrefEnable != realEnable) {
            setNightDisplay(prefs, realEnable);
        }
    }

    private void syncReadingMode() {
        boolean rmPrefOn = isReadingModeAlwaysEnable(prefs);
        boolean enableRm = readingModeManager.isActive();
        if (rmPrefOn != enableRm) {
            setReadingModeAlwaysEnable(prefs, enableRm);
        }
    }

    private void updateScreenColorSummary() {
        // The first matching mode wins; the preference is assumed to exist, since findPreference
        // is not null-checked.
        if (ColorModePrefs.isDefaultMode(prefs)) {
            findPreference("screen_color").setSummary(getString(R.string.iris_vivid));
        } else if (ColorModePrefs.isStandardMode(prefs)) {
            findPreference("screen_color").setSummary(getString(R.string.iris_natural));
        } else if (ColorModePrefs.isSoftMode(prefs)) {
            findPreference("screen_color").setSummary(ColorMode.getStandardNameRes());
        } else {
            findPreference("screen_color").setSummary(getString(R.string.nxtvision_screen_mode_customize));
        }
    }

    private void syncSunlightSetting() {
        // A missing system setting reads as 0. 0 with the pref true sets it false, and 1 with the
        // pref false sets it true. Any other value, such as 2, leaves the pref unchanged.
        int state = Settings.System.getInt(this.getContentResolver(), "sunshine_enable_setting", 0);
        boolean prefState = isSunlightDisplay(prefs);
        if (state == 0 && prefState) {
            setSunlightDisplay(prefs, false);
        } else if (state == 1 && !prefState) {
            setSunlightDisplay(prefs, true);
        }
    }

    public void updateImageEnabled() {
        boolean isOpen = isNightDisplayOn();
        // The demo image is disabled while night display is on or reading mode is always enabled.
        visionImagePref.setEnabled(!isOpen && !isReadingModeAlwaysEnable(prefs));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource comes from the program manager and must be added before any findPreference
        // call.
        this.addPreferencesFromResource(ProgramManager.getInstance().getEnhanceXmlRes());
        readingModeManager = ProgramManager.getInstance().getHost();
        featureChecker = new FeatureUiChecker(ProgramManager.getInstance().getHost());

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.iris_name);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        prefs.registerOnSharedPreferenceChangeListener(this);
        this.ensureHeaderImage();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        // visionImagePref is assigned only in initPreferences, which runs from onResume; this
        // assumes the activity was resumed at least once.
        visionImagePref.release();
    }


    @Override
    public boolean onPreferenceChange(Preference pref, Object value) {
        // A disabled preference rejects the change, so its new value is not stored.
        return pref.isEnabled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initPreferences();
        updateImageEnabled();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The SDR-to-HDR, multimedia, colour-summary and sunlight branches return early. Reading
        // mode and night display fall through to refreshPreferences unless the other feature is
        // on. Example: a reading-mode change while night display is on updates the switch but
        // skips the refresh.
        if (key.equals("sdr_to_hdr")) {
            boolean sdrToHdrEnable = isSdrToHdr(sharedPreferences);
            if (sdrToHdrPref != null && (sdrToHdrPref.isChecked() != sdrToHdrEnable)) {
                sdrToHdrPref.setChecked(sdrToHdrEnable);
            }
            return;
        } else if (key.equals("multimedia_enhancement")) {
            boolean multimedia_enhancement = isMultimediaEnhancement(sharedPreferences);
            if (multimediaPref != null && (multimediaPref.isChecked() != multimedia_enhancement)) {
                multimediaPref.setChecked(multimedia_enhancement);
            }
            return;
        } else if ("new_vivid_pref".equals(key)) {
            this.updateScreenColorSummary();
            return;
        } else if (key.equals("sunlight_display")) {
            boolean sunlight_enhancement = isSunlightDisplay(sharedPreferences);
            if (sunlightPref != null && (sunlightPref.isChecked() != sunlight_enhancement)) {
                sunlightPref.setChecked(sunlight_enhancement);
            }
            return;
        } else if (key.equals("reading_mode_always_enable")) {
            boolean reading_enhancement = isReadingModeAlwaysEnable(sharedPreferences);
            if (readingModePref != null && (readingModePref.isChecked() != reading_enhancement)) {
                readingModePref.setChecked(reading_enhancement);
            }
            boolean nightDisplayOn = isNightDisplayOn();
            if (nightDisplayOn) return;
        } else {
            // Any key not handled above, other than night_display, is ignored.
            if (!key.equals("night_display")) {
                return;
            }
            boolean night_enable = isNightDisplay(sharedPreferences);
            if (nightDisplayPref != null && (nightDisplayPref.isChecked() != night_enable)) {
                nightDisplayPref.setChecked(night_enable);
            }

            boolean readingModeEnale = isReadingModeOn();
            if (readingModeEnale) return;
        }
        // Reached only for the reading-mode or night-display keys, when the opposite feature is
        // off.
        refreshPreferences();
    }

}
