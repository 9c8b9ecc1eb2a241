/*
 * Turns feature requests into calls on the FeatureControl returned by getEnhancer (Iris3CmdUtil
 * here; subclasses swap it). Auto mode, video enhance, auto temperature and reading mode all pass
 * straight through. isActive asks the same backend whether reading mode is on. initialize stores
 * the default shared preferences so that opening reading mode can also switch night display off.
 */
package com.ralsalia.iris.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.base.IrisSettingsBase;
import com.ralsalia.iris.program.EnhanceHostController;
import com.ralsalia.iris.program.FeatureControl;
import com.ralsalia.iris.program.ProgramFactory.ColorEngineType;
import com.ralsalia.iris.program.ProgramFactory.FeatureType;
import com.ralsalia.iris.readingmode.ReadingmodeActivity;
import com.ralsalia.iris.util.Iris3CmdUtil;

public class IrisEnhancer extends IrisSettingsBase {

    /**
     * Null until initialize runs; only setReadingMode reads it.
     */
    private SharedPreferences preferences;

    public IrisEnhancer(Context context, ColorEngineType type,
                        EnhanceHostController hostManager) {
        super(context, type, hostManager);
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        // setReadingMode reads this field, so initialize must run before setReadingMode(true).
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void setAutoMode(boolean autoMode, boolean enter) {
        getEnhancer().setAutoMode(autoMode, enter);
    }

    @Override
    public boolean isSupported(FeatureType type) {
        // No per-type check happens here; every feature type reports as supported.
        return true;
    }

    @Override
    public void openReadingModeSettings(Context context) {
        context.startActivity(new Intent(context, ReadingmodeActivity.class));
    }

    @Override
    public void setVideoEnhance(boolean enabled) {
        getEnhancer().setVideoEnhance(enabled);
    }

    @Override
    public void setAutoTemperature(boolean enabled) {
        getEnhancer().setAutoTemperature(enabled);
    }

    /**
     * Entering reading mode forces night display off so the two are never on together; leaving it
     * does not turn night display back on.
     */
    @Override
    public void setReadingMode(boolean state) {
        if (state) {
            getEnhancer().openReadingMode();
            IrisEnhanceActivity.setNightDisplay(preferences, false);
        } else {
            getEnhancer().closeReadingMode();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public boolean isActive() {
        // Answers from the backend's live reading-mode state, not from a cached flag.
        return getEnhancer().isReadingModeOn();
    }

    @Override
    public FeatureControl getEnhancer() {
        // Every delegating method in this class calls this, so overriding it changes the target of
        // all of them at once.
        return Iris3CmdUtil.getInstance();
    }
}
