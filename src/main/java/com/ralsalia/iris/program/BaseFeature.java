/*
 * Adapts one color engine's enhancer to the controller interfaces: nearly every call is forwarded
 * to the object returned by getEnhancer(), and support levels are read from a FeatureState built
 * for the engine type in the constructor. BaseProgram holds several of these features and picks
 * one per request by the int that getSupportStatus returns, so the mapping in that method decides
 * which engine handles each feature type. setColorMode also queues the chosen mode for saving
 * through ColorModeSaver.
 */
package com.ralsalia.iris.program;

import android.content.Context;
import android.content.Intent;

import com.ralsalia.iris.program.FeatureState.FeatureStatus;
import com.ralsalia.iris.program.ProgramFactory.ColorEngineType;
import com.ralsalia.iris.screencolor.ColorModeInfo;
import com.ralsalia.iris.util.ColorMode;

public abstract class BaseFeature implements IrisController, Refreshable {
    /**
     * Per-engine support table, read by getSupportStatus and handed out unchanged by
     * getFeatureState.
     */
    FeatureState state;
    ColorEngineType engineType;
    EnhanceHostController host;
    ColorModeSaver colorModeSaver;

    public BaseFeature(Context context, ColorEngineType engineType, EnhanceHostController host) {
        this.engineType = engineType;
        this.host = host;
        // The state is created first and then marked enabled, so the object from getFeatureState
        // is already enabled when the constructor returns.
        state = FeatureState.create(context, engineType);
        state.setEnabled(true);
        // Each feature builds its own saver and handler, so the skipping of repeated modes and
        // temperatures only compares calls made through this feature.
        colorModeSaver = new ColorModeSaver(context);
    }

    @Override
    public void openMultimediaEnhancement() {
        getEnhancer().openMultimediaEnhancement();
    }

    @Override
    public boolean isActive() {
        // BaseProgram.isActive asks the reading-mode feature, which answers as isReadingModeOn.
        return isReadingModeOn();
    }

    @Override
    public void initialize(Context context) {
        getEnhancer().initialize(context);
    }

    @Override
    public void setColorMode(ColorMode colorMode) {
        // The enhancer is told first and the save comes after; the save runs on a background
        // looper, so the preference may be written after this method returns.
        getEnhancer().setColorMode(colorMode);
        colorModeSaver.save(colorMode);
    }

    @Override
    public void enterHbmMode(boolean enable) {
        getEnhancer().enterHbmMode(enable);
    }

    @Override
    public void setAutoMode(boolean autoMode, boolean enter) {
        getEnhancer().setAutoMode(autoMode, enter);
    }

    /**
     * Looks up the FeatureState field for the type and converts it with FeatureState.statusToInt;
     * BaseProgram.getFeature only accepts levels above 0, so a 0 here means this feature is never
     * picked for that type.
     */
    @Override
    public int getSupportStatus(ProgramFactory.FeatureType featureType) {
        FeatureStatus status;
        switch (featureType) {
            case TYPE_MANUAL_COLOR_TEMPERATURE:
                status = state.manualColorTemperature;
                break;
            case TYPE_VISUAL_ENHANCE:
                status = state.visualEnhancement;
                break;
            case TYPE_CABC:
                status = state.cabc;
                break;

            case TYPE_READINGMOE:
                status = state.readingMode;
                break;

            case TYPE_SCREENMODE:
                status = state.colorMode;
                break;
            case TYPE_ULTRA_DIMMING:
                status = state.ultraDimming;
                break;
            // Video enhancement is ranked by sdr2Hdr, and BaseProgram sends setSdr2HdrEnable,
            // displaySrgb, openAutoSdrToHdr and the video open and close calls to the feature that
            // wins here.
            case TYPE_VIDEO_ENHANCE:
                status = state.sdr2Hdr;
                break;
            case TYPE_SUNSHINE_SCRENN:
                status = state.sunshineDisplay;
                break;
            case TYPE_AUTO_TEMPERATURE:
                status = state.autoColorTemperature;
                break;

            // Game is ranked by extraFeature, and the winning feature also receives setAutoMode,
            // setGameEnhance and setAutoTemperature from BaseProgram.
            case TYPE_GAME:
                status = state.extraFeature;
                break;

            // Every FeatureType constant has a case above, so this branch is reached only if the
            // enum gains a value; that type then reports 0.
            default:
                return 0;
        }
        return FeatureState.statusToInt(status);
    }

    @Override
    public void closeSunshineScreen() {
        getEnhancer().closeSunshineScreen();
    }

    @Override
    public void openReadingModeSettings(Context context) {
        // Skips the enhancer and launches the settings screen for this action string with the
        // caller's context.
        context.startActivity(new Intent("android.settings.READINGMODE_SETTINGS"));
    }

    @Override
    public boolean isReadingModeOn() {
        return getEnhancer().isReadingModeOn();
    }

    @Override
    public boolean isSdrToHdrOn() {
        // Answers false whatever the enhancer's state is.
        return false;
    }

    @Override
    public void setSdr2HdrEnable(boolean enable) {
        getEnhancer().setSdr2HdrEnable(enable);
    }

    @Override
    public void openReadingMode() {
        getEnhancer().openReadingMode();
    }

    @Override
    public void setGameEnhance(boolean isEnable) {
        getEnhancer().setGameEnhance(isEnable);
    }

    /**
     * Does nothing with the flag; the interface marks this method deprecated, and the enhancer is
     * reached through openVideoEnhance and closeVideoEnhance.
     */
    @Override
    public void setVideoEnhance(boolean isEnable) {
    }

    @Override
    public boolean displaySrgb() {
        return getEnhancer().displaySrgb();
    }

    @Override
    public void openSunshineScreen() {
        getEnhancer().openSunshineScreen();
    }

    @Override
    public void setExtraMode(boolean isEnable) {
        getEnhancer().setExtraMode(isEnable);
    }

    @Override
    public void closeReadingMode() {
        getEnhancer().closeReadingMode();
    }

    @Override
    public void setUltraDimming(boolean enable) {
        getEnhancer().setUltraDimming(enable);
    }

    @Override
    public void resetFeature() {
        getEnhancer().resetFeature();
    }

    /**
     * Takes no action, so BaseProgram.setAutoTemperature, which goes to the TYPE_GAME feature, has
     * no effect unless a subclass overrides this.
     */
    @Override
    public void setAutoTemperature(boolean isEnable) {
    }

    @Override
    public FeatureState getFeatureState() {
        return state;
    }

    @Override
    public void openVideoEnhance() {
        getEnhancer().openVideoEnhance();
    }

    @Override
    public void setReadingMode(boolean enable) {
        // true maps to the enhancer's openReadingMode and false to closeReadingMode.
        if (enable) {
            getEnhancer().openReadingMode();
        } else {
            getEnhancer().closeReadingMode();
        }
    }

    @Override
    public void closeVideoEnhance() {
        getEnhancer().closeVideoEnhance();
    }

    @Override
    public boolean isMultimediaEnhanced() {
        return getEnhancer().isMultimediaEnhanced();
    }

    @Override
    public ColorModeInfo getColorModeInfo() {
        return getEnhancer().getColorModeInfo();
    }

    @Override
    public void openAutoSdrToHdr() {
        getEnhancer().openAutoSdrToHdr();
    }

    @Override
    public void applyDefaultMode() {
        getEnhancer().applyDefaultMode();
    }

    @Override
    public void openVisualEnhance() {
        getEnhancer().openVisualEnhance();
    }

    @Override
    public void releaseResources() {
        getEnhancer().releaseResources();
    }

    @Override
    public void reset() {
        getEnhancer().reset();
    }

    @Override
    public void setOnDarkMode(boolean on) {
        getEnhancer().setOnDarkMode(on);
    }

    /**
     * Empty hook that BaseProgram.refresh calls on every feature; subclasses can override it.
     */
    @Override
    public void refresh() {
    }
}
