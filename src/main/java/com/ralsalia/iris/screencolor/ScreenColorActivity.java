/*
 * Settings screen for the screen color mode: it loads the preference XML the host picks, hands
 * every mode widget the current ColorModeInfo with itself as listener, and shows or hides the
 * advanced category to match the mode. onCreate finds the widgets and calls refreshColorMode,
 * which pulls a fresh snapshot from ProgramManager's host. A selection that differs from the
 * cached snapshot goes through onColorModeApplied, which sets the mode on the host, refreshes, and
 * posts a scroll to the end of the list. The static categoryHidden flag and the AUTO_CM_USER_SET
 * preference let hideAdvCategory and showAdvCategory save and restore the adaptive switch.
 */
package com.ralsalia.iris.screencolor;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsalia.iris.App;
import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.IrisSettingsActivity;
import com.ralsalia.iris.R;
import com.ralsalia.iris.program.FeatureControl;
import com.ralsalia.iris.program.ProgramManager;
import com.ralsalia.iris.util.ColorMode;
import com.ralsalia.iris.widget.AdapterToneSwitch;
import com.ralsalia.iris.widget.AdvRadioGroupPreference;
import com.ralsalia.iris.widget.RadioGroupPreference;
import com.ralsalia.iris.widget.TctScreenModePreference;

public class ScreenColorActivity extends IrisSettingsActivity implements SharedPreferences.OnSharedPreferenceChangeListener
    , ColorModeListener {
    private RadioGroupPreference vividPreference;
    private FeatureControl colorCmd;
    private SharedPreferences preferences;
    private PreferenceCategory advCategory;
    private AdvRadioGroupPreference advPreference;
    private AdapterToneSwitch adaptiveLightSwitch;
    private ColorModeInfo colorModeInfo;
    /**
     * Static, so every instance shares it and it outlives the activity; it starts true, so the
     * first showAdvCategory in a process restores the switch.
     */
    private static boolean categoryHidden = true;
    private static void setCategoryHidden(boolean value){
        categoryHidden = value;
    }

    /**
     * Gives each widget found in onCreate the same snapshot and this activity as listener, and
     * skips widgets whose lookup found nothing; the advanced radio group is guarded by its
     * category rather than by itself, and a null snapshot is passed on as it is.
     */
    private void attachListeners(ColorModeInfo value){
        if(vividPreference != null) {
            this.vividPreference.setSettings(value);
            this.vividPreference.setListener(this);
        }
        if(advCategory != null){
            this.advPreference.setColorModeInfo(value);
            this.advPreference.setChangeListener(this);
        }
        if (this.adaptiveLightSwitch != null) {
            this.adaptiveLightSwitch.setColorModeInfo(value);
            this.adaptiveLightSwitch.setChangeListener(this);
        }
        if (this.screenModePreference != null) {
            this.screenModePreference.setSettings(value);
            this.screenModePreference.setListener(this);
        }
    }

    TctScreenModePreference screenModePreference;


    public static boolean isCategoryHidden() {
        return categoryHidden;
    }

    /**
     * Re-adds the category and, when it was hidden, restores the switch from AUTO_CM_USER_SET,
     * the value hideAdvCategory saved (on, as the switch's default, before any was saved). A
     * change made while the category is shown keeps the switch as the user set it.
     */
    private void showAdvCategory(){
        boolean wasHidden = categoryHidden;
        setCategoryHidden(false);
        getPreferenceScreen().addPreference(advCategory);
        boolean user_set = preferences.getBoolean("AUTO_CM_USER_SET", true);
        if(wasHidden && adaptiveLightSwitch != null) {
            adaptiveLightSwitch.setChecked(user_set);
        }
    }

    /**
     * Puts the preview picture at index 0, above the other children, of the banner view when the
     * layout has one, otherwise of the list's parent; when neither view exists nothing is added.
     */
    private void addPreviewImage(){
        ViewGroup viewGroup = findViewById(R.id.banner);
        if(viewGroup == null){
            viewGroup = findViewById(android.R.id.list);
            if(viewGroup != null) {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.picture1);
                ((ViewGroup)viewGroup.getParent()).addView(imageView, 0);
            }
        } else{
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.picture1);
            viewGroup.addView(imageView, 0);
        }
    }

    private void refreshColorMode(){
        colorModeInfo = ProgramManager.getInstance().getHost().getColorModeInfo();
        if(App.debugEnabled && null != colorModeInfo){
            Log.d("nxt@ScreenColorActivity", colorModeInfo.toString());
        }
        attachListeners(colorModeInfo);
        // The snapshot's onAdvMode is computed from currentMode, so this test comes down to
        // whether the current mode is advanced: a basic mode hides the category and an advanced
        // one marks it shown. A null snapshot takes neither branch and leaves the category as it
        // was.
        if(colorModeInfo != null && (!colorModeInfo.onAdvMode || !ColorMode.isAdvancedMode(colorModeInfo.currentMode))){
            hideAdvCategory();
        } else if (colorModeInfo != null) {
            // The category loaded with the screen stays shown in an advanced mode.
            setCategoryHidden(false);
        }
    }

    @Override
    public void onColorModeSelected(ColorModeInfo info) {
        // equals compares mode, mode list, default advanced mode and flag. A snapshot equal to the
        // cached one only re-reads the host; any difference, including a null cache, applies it.
        if(!info.equals(colorModeInfo)) {
            onColorModeApplied(info);
        } else {
            refreshColorMode();
        }
    }

    @Override
    public void onColorModeApplied(ColorModeInfo info) {
        // A private copy, so later writes to the caller's fields leave the cache alone; onAdvMode
        // is recomputed from currentMode.
        this.colorModeInfo = new ColorModeInfo(info);
        if(colorModeInfo.onAdvMode){
            showAdvCategory();
        } else {
            hideAdvCategory();
        }
        // The host gets the new mode before refreshColorMode re-reads it, so the refreshed
        // snapshot and widgets reflect this selection; that refresh hides the category again if
        // the host reports a basic mode.
        ProgramManager.getInstance().getHost().setColorMode(this.colorModeInfo.currentMode);
        refreshColorMode();
        // Posted rather than run at once, so the scroll runs later on the UI thread, after this
        // callback and the category changes above have finished.
        getListView().post(new ScrollToBottomTask(this, info));

    }

    private void updateEnabledState() {
        // Enabled only when reading mode is neither set always-on in preferences nor reported on
        // by the host.
        boolean enabled = !preferences.getBoolean("reading_mode_always_enable", false) && !colorCmd.isReadingModeOn();
        boolean adapterEnable = preferences.getBoolean("adaptive_light", true);
        if(adaptiveLightSwitch != null) {
            adaptiveLightSwitch.setEnabled(enabled);
            // When the switch is present, the screen-mode widget also needs adaptive_light off;
            // for example, enabled true with adaptive_light unset (default true) leaves it
            // disabled.
            if (screenModePreference != null) screenModePreference.setEnabled(enabled && !adapterEnable);
        } else if (screenModePreference != null) {
            screenModePreference.setEnabled(enabled);
        }
        if (App.debugEnabled) {
            Log.d("nxt@ScreenColorActivity", "enable = " + enabled);
        }
    }



    private void hideAdvCategory(){
        if(advCategory != null) {
            // Saves the switch value before unchecking it, so showAdvCategory can restore what was
            // there; only when the category was shown, as a hidden one holds the unchecked switch.
            if (!categoryHidden) {
                boolean isAdapterTone = preferences.getBoolean("adaptive_light", false);
                preferences.edit().putBoolean("AUTO_CM_USER_SET", isAdapterTone).apply();
            }
            setCategoryHidden(true);
            if (adaptiveLightSwitch != null) {
                adaptiveLightSwitch.setChecked(false);
            }
            getPreferenceScreen().removePreference(advCategory);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before refreshColorMode, because hideAdvCategory reads and writes these
        // preferences.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        colorCmd = ProgramManager.getInstance().getHost();
        addPreferencesFromResource(ProgramManager.getInstance().getColorScreenXmlRes());
        screenModePreference = (TctScreenModePreference) findPreference("tct_screen_mode_preference");
        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        addPreviewImage();
        vividPreference = (RadioGroupPreference) findPreference("new_vivid_pref");
        advCategory = (PreferenceCategory) findPreference("preference_adv");
        // The radio group and the switch are looked up only inside the category, so without it
        // both stay null.
        if(advCategory != null) {
            advPreference = (AdvRadioGroupPreference) advCategory.findPreference("adv_nxt_screen");
            adaptiveLightSwitch = (AdapterToneSwitch) advCategory.findPreference("adaptive_light");
        }
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // Runs after every widget lookup, so attachListeners reaches each widget that exists.
        refreshColorMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        if(this.screenModePreference != null ){
            this.screenModePreference.onDetached();
        }
        if(this.adaptiveLightSwitch != null){
            this.adaptiveLightSwitch.unregisterPrefListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading mode may have changed while the screen was away, so the enabled state is
        // recomputed on each resume.
        updateEnabledState();
        refreshAllState();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these three keys are handled; a change to any other key, including
        // AUTO_CM_USER_SET, which this screen writes, is ignored.
        if("new_vivid_pref".equals(key)) {
            updateEnabledState();
        } else if ("reading_mode_always_enable".equals(key)) {
            IrisEnhanceActivity.isReadingModeAlwaysEnable(sharedPreferences);
            refreshPreferences();
        } else if ("night_display".equals(key)) {
            refreshPreferences();
        }
    }

    public void refreshAllState(){
        isNightDisplayOn();
        refreshPreferences();
    }
}
