/*
 * Settings-side QDCM feature that connects the shared QdcmController to the settings framework.
 * The constructor hands this object to the controller through applyConfig, so the QdcmFeature
 * built last becomes the controller's featureHost. Support checks and the enhancer both go to the
 * controller. Reading mode is read from a system setting and switched through the controller;
 * turning it on also turns off night display through IrisEnhanceActivity. Every initialize writes
 * false to the adaptive_light preference.
 */
package com.ralsalia.iris.qdcm;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.ralsalia.iris.App;
import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.base.IrisSettingsBase;
import com.ralsalia.iris.program.EnhanceHostController;
import com.ralsalia.iris.program.FeatureControl;
import com.ralsalia.iris.program.ProgramFactory;
import com.ralsalia.iris.util.ColorMode;

public class QdcmFeature extends IrisSettingsBase {
    private ContentResolver resolver;
    private QdcmController controller;
    private SharedPreferences prefs;

    public QdcmFeature(Context context, ProgramFactory.ColorEngineType type, EnhanceHostController host) {
        super(context, type, host);
        resolver = context.getContentResolver();

        controller = QdcmController.getInstance();
        // Each new QdcmFeature replaces the controller's featureHost, because the controller is
        // shared.
        controller.applyConfig(this);
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // prefs is assigned here, and setReadingMode(true) uses it, so initialize must run before
        // reading mode is turned on.
        prefs.edit().putBoolean("adaptive_light", false).apply();
    }

    @Override
    public void setColorMode(ColorMode colorMode) {
        super.setColorMode(colorMode);
        if (App.debugEnabled) Log.d("nxt@QdcmFeature", "setColorSpace() called with: colormode = [" + colorMode + "]");
    }

    @Override
    public boolean isSupported(ProgramFactory.FeatureType type) {
        return controller.isSupported(type);
    }

    @Override
    public boolean isReadingModeOn() {
        // Checks reading_mode_always_enable rather than iris_readingmode. Only the value 1 counts
        // as on, and a missing setting reads as 0.
        return Settings.System.getInt(resolver, "reading_mode_always_enable", 0) == 1;
    }

    @Override
    public void openReadingModeSettings(Context context) {
        context.startActivity(new Intent("android.settings.READINGMODE_SETTINGS"));
    }

    @Override
    public void setReadingMode(boolean enable) {
        if (App.debugEnabled) Log.d("nxt@QdcmFeature", "setReadingMode:" + enable);
        if (enable) {
            controller.openReadingMode();
            IrisEnhanceActivity.setNightDisplay(prefs, false);
        } else {
            controller.closeReadingMode();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (App.debugEnabled) Log.d("nxt@QdcmFeature", "refresh() called");
    }

    @Override
    public FeatureControl getEnhancer() {
        return controller;
    }
}
