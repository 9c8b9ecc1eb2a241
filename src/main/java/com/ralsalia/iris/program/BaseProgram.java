/*
 * Hosts an ordered set of engine features keyed by engine type and sends each request either to
 * every feature or to the one feature ranked best for a feature type. The map starts empty and is
 * not filled in this class; its insertion order decides the order of broadcasts and the answer of
 * getController. getFeature scans every feature on each call and keeps the first one with the
 * strictly highest support level. Package and activity changes reach only features whose enhancer
 * is an AbsCmdWrapper.
 */
package com.ralsalia.iris.program;

import android.content.Context;
import android.util.Log;

import com.ralsalia.iris.program.ProgramFactory.ColorEngineType;
import com.ralsalia.iris.program.ProgramFactory.FeatureType;
import com.ralsalia.iris.program.ProgramFactory.ProgramType;
import com.ralsalia.iris.screencolor.ColorModeInfo;
import com.ralsalia.iris.util.AbsCmdWrapper;
import com.ralsalia.iris.util.ColorMode;
import com.ralsalia.iris.util.DebugLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Enhancement management program.
 */
public abstract class BaseProgram implements EnhanceHostController {

    /**
     * Insertion order matters: broadcasts run in this order, getController returns the first
     * entry, and getFeature resolves ties in favour of earlier entries.
     */
    protected Map<ColorEngineType, BaseFeature> features = new LinkedHashMap<>();
    ProgramType programType;

    /**
     * The context is not kept; only the program type is stored, and getSettings returns it.
     */
    public BaseProgram(Context context, ProgramType settings) {
        programType = settings;
    }

    @Override
    public void openMultimediaEnhancement() {
        // Requires some feature to report a level above 0 for TYPE_VISUAL_ENHANCE; otherwise
        // getFeature returns null and this call throws NullPointerException, and the same holds
        // for every single-feature call here that has no null check.
        getFeature(FeatureType.TYPE_VISUAL_ENHANCE).openMultimediaEnhancement();
    }

    @Override
    public void initialize(Context context) {
        Log.d("nxt@BaseProgram", "init() called with: context = [" + context + "]");
        // Each feature initializes its own enhancer, in map order.
        for (BaseFeature feature : features.values()) {
            feature.initialize(context);
        }

    }

    @Override
    public void setColorMode(ColorMode colorMode) {
        getFeature(FeatureType.TYPE_SCREENMODE).setColorMode(colorMode);
    }

    @Override
    public void onPackageChanged(String packageName) {
        for (BaseFeature f : features.values()) {
            // Only enhancers that are AbsCmdWrapper instances receive the package name; null
            // features and null enhancers are skipped.
            if (f != null && f.getEnhancer() != null && f.getEnhancer() instanceof AbsCmdWrapper) {
                ((AbsCmdWrapper) f.getEnhancer()).onPackageChanged(packageName);
            }
        }
    }

    @Override
    public void onActivityChanged(String className, String activityName, int startOrStop) {
        for (BaseFeature f : features.values()) {
            if (f != null && f.getEnhancer() != null && f.getEnhancer() instanceof AbsCmdWrapper) {
                ((AbsCmdWrapper) f.getEnhancer()).onActivityChanged(className, activityName, startOrStop);
            }
        }
    }

    /**
     * Ignored at program level; no feature's enterHbmMode is called from here.
     */
    @Override
    public void enterHbmMode(boolean enter) {
    }

    @Override
    public void setAutoMode(boolean autoMode, boolean enter) {
        // Auto mode goes to the feature ranked best for TYPE_GAME.
        getFeature(FeatureType.TYPE_GAME).setAutoMode(autoMode, enter);
    }

    // Returns the feature with the highest support level for the given type, or null if none supports it.
    public IrisController getFeature(ProgramFactory.FeatureType featureType) {
        BaseFeature feature = null;
        // Example: levels 1, 2, 2 in map order pick the second feature, since the third's 2 is not
        // greater than the kept 2; if all levels are 0, the method returns null.
        int featureSupportLevel = 0;
        for (BaseFeature f : features.values()) {
            int currentLevel = f.getSupportStatus(featureType);
            if (currentLevel > featureSupportLevel) {
                feature = f;
                featureSupportLevel = currentLevel;
            }

        }
        return feature;
    }


    @Override
    public void closeSunshineScreen() {
        DebugLog.logFeature("closeSunshineScreen");
        FeatureControl feature = getFeature(FeatureType.TYPE_SUNSHINE_SCRENN);
        // This call checks for null, so it does nothing when no feature supports sunshine mode.
        if (null != feature) {
            feature.closeSunshineScreen();
        }
    }

    @Override
    public void openReadingModeSettings(Context context) {
        getFeature(FeatureType.TYPE_READINGMOE).openReadingModeSettings(context);
    }

    @Override
    public boolean isReadingModeOn() {
        return this.getFeature(FeatureType.TYPE_READINGMOE).isReadingModeOn();
    }

    @Override
    public boolean isSdrToHdrOn() {
        // Answers false without asking any feature.
        return false;
    }

    @Override
    public void setSdr2HdrEnable(boolean enable) {
        getFeature(FeatureType.TYPE_VIDEO_ENHANCE).setSdr2HdrEnable(enable);
    }

    @Override
    public void openReadingMode() {
        DebugLog.logFeature("openReadingMode");
        getFeature(FeatureType.TYPE_READINGMOE).openReadingMode();
    }

    @Override
    public void setGameEnhance(boolean isEnable) {
        this.getFeature(FeatureType.TYPE_GAME).setGameEnhance(isEnable);
    }

    @Override
    public void setVideoEnhance(boolean isEnable) {
    }

    @Override
    public boolean displaySrgb() {
        return this.getFeature(FeatureType.TYPE_VIDEO_ENHANCE).displaySrgb();
    }

    @Override
    public void openSunshineScreen() {
        DebugLog.logFeature("openSunshineScreen");
        FeatureControl feature = getFeature(FeatureType.TYPE_SUNSHINE_SCRENN);
        if (null != feature) {
            feature.openSunshineScreen();
        } else {
            Log.e("nxt@BaseProgram", "error this device not support FUNCATION_TYPE.TYPE_SUNSHINE_SCRENN ,should close UI");
        }

    }

    @Override
    public void setExtraMode(boolean isEnable) {
        // Extra mode goes to every feature, not just the one ranked best for TYPE_GAME.
        for (BaseFeature feature : features.values()) {
            feature.setExtraMode(isEnable);
        }

    }

    @Override
    public void closeReadingMode() {
        DebugLog.logFeature("closeReadingmode");
        this.getFeature(FeatureType.TYPE_READINGMOE).closeReadingMode();
    }

    @Override
    public void setUltraDimming(boolean enable) {
        for (BaseFeature feature : features.values()) {
            feature.setUltraDimming(enable);
        }
    }

    @Override
    public void resetFeature() {
        for (BaseFeature feature : features.values()) {
            feature.resetFeature();
        }

    }

    @Override
    public void setAutoTemperature(boolean enable) {
        // Goes to the TYPE_GAME feature, whose BaseFeature implementation is empty.
        this.getFeature(FeatureType.TYPE_GAME).setAutoTemperature(enable);
    }

    @Override
    public void openVideoEnhance() {
        getFeature(FeatureType.TYPE_VIDEO_ENHANCE).openVideoEnhance();
    }

    @Override
    public void setReadingMode(boolean enable) {
        getFeature(FeatureType.TYPE_READINGMOE).setReadingMode(enable);
    }

    @Override
    public void closeVideoEnhance() {
        getFeature(FeatureType.TYPE_VIDEO_ENHANCE).closeVideoEnhance();
    }

    @Override
    public boolean isMultimediaEnhanced() {
        return getFeature(FeatureType.TYPE_VISUAL_ENHANCE).isMultimediaEnhanced();
    }

    @Override
    public ColorModeInfo getColorModeInfo() {
        return getFeature(FeatureType.TYPE_SCREENMODE).getColorModeInfo();
    }

    @Override
    public IrisController getController() {
        // Returns the first feature in insertion order, whatever its support levels are; with an
        // empty map, iterator().next() throws NoSuchElementException.
        return this.features.values().iterator().next();
    }

    @Override
    public ProgramType getSettings() {
        return programType;
    }

    @Override
    public void openAutoSdrToHdr() {

        DebugLog.logFeature("openAutoSdrToHdr");
        FeatureControl feature = getFeature(FeatureType.TYPE_VIDEO_ENHANCE);
        if (null != feature) {
            feature.openAutoSdrToHdr();
        }
    }

    @Override
    public void applyDefaultMode() {
        getFeature(FeatureType.TYPE_SCREENMODE).applyDefaultMode();
    }

    @Override
    public void openVisualEnhance() {
        getFeature(FeatureType.TYPE_VISUAL_ENHANCE).openVisualEnhance();
    }

    @Override
    public void releaseResources() {
        for (BaseFeature feature : features.values()) {
            feature.releaseResources();
        }
    }

    @Override
    public void reset() {
        // Only the reading-mode feature is reset; resetFeature is the call that reaches every
        // feature.
        getFeature(FeatureType.TYPE_READINGMOE).reset();
    }

    @Override
    public boolean isActive() {
        return getFeature(FeatureType.TYPE_READINGMOE).isActive();
    }

    @Override
    public void setOnDarkMode(boolean on) {
        for (BaseFeature feature : features.values()) {
            feature.setOnDarkMode(on);
        }
    }

    @Override
    public void refresh() {
        // Refresh is broadcast to every feature, in map order.
        for (BaseFeature feature : features.values()) {
            feature.refresh();
        }
    }
}
