/*
 * Used in place of an enhancement program when the device has none, so callers of
 * ProgramManager.getHost always get a non-null host. Every action has an empty body, and every
 * query returns false, 0 or null. getController, getSettings and getColorModeInfo return null, so
 * callers that use those results still have to handle null.
 */
package com.ralsalia.iris.program;

import android.content.Context;

import com.ralsalia.iris.program.ProgramFactory.ProgramType;
import com.ralsalia.iris.screencolor.ColorModeInfo;
import com.ralsalia.iris.util.ColorMode;

class NoOpProgram implements EnhanceHostController {
    @Override
    public void openMultimediaEnhancement() {

    }

    @Override
    public void initialize(Context context) {

    }

    @Override
    public void setColorMode(ColorMode colorMode) {
    }

    @Override
    public void onPackageChanged(String packageName) {

    }

    @Override
    public void onActivityChanged(String className, String activityName, int startOrStop) {

    }

    @Override
    public void enterHbmMode(boolean enter) {

    }

    @Override
    public void setAutoMode(boolean autoMode, boolean enter) {

    }

    @Override
    public boolean isSupported(ProgramFactory.FeatureType featureId) {
        // Reports every feature as unsupported, while FeatureUiChecker, which asks getController
        // instead, reports every feature as supported for this host.
        return false;
    }

    @Override
    public void closeSunshineScreen() {

    }

    @Override
    public void openReadingModeSettings(Context context) {

    }

    @Override
    public boolean isReadingModeOn() {
        return false;
    }

    @Override
    public boolean isSdrToHdrOn() {
        return false;
    }

    @Override
    public void setSdr2HdrEnable(boolean enable) {

    }

    @Override
    public void openReadingMode() {

    }

    /**
     * ProgramManager.startService skips the call when it has no host, so this body is reached only
     * through a host obtained from getHost.
     */
    @Override
    public void startService(Context context) {

    }

    @Override
    public void setGameEnhance(boolean isEnable) {

    }

    @Override
    public void setVideoEnhance(boolean isEnable) {

    }

    @Override
    public boolean displaySrgb() {
        return false;
    }

    @Override
    public void openSunshineScreen() {

    }

    @Override
    public void setExtraMode(boolean isEnable) {

    }

    @Override
    public void closeReadingMode() {

    }

    @Override
    public void setUltraDimming(boolean enable) {

    }

    @Override
    public void resetFeature() {

    }

    @Override
    public void setAutoTemperature(boolean isEnable) {

    }

    @Override
    public void openVideoEnhance() {

    }

    @Override
    public void setReadingMode(boolean enable) {

    }

    @Override
    public void closeVideoEnhance() {

    }

    @Override
    public boolean isMultimediaEnhanced() {
        return false;
    }

    @Override
    public ColorModeInfo getColorModeInfo() {
        // Callers that read fields from the returned info must check for null with this host.
        return null;
    }

    @Override
    public IrisController getController() {
        // FeatureUiChecker takes a null controller to mean every feature is supported, so with
        // this host all preferences stay visible.
        return null;
    }

    @Override
    public ProgramType getSettings() {
        // No program type is known, because this host is used only when DeviceTypeResolver found
        // none.
        return null;
    }

    @Override
    public void openAutoSdrToHdr() {

    }

    @Override
    public void applyDefaultMode() {

    }

    @Override
    public void openVisualEnhance() {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void reset() {

    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void setOnDarkMode(boolean on) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public int getColorScreenXml() {
        // ProgramManager uses its own XML resources when it has no host and does not call this
        // method for them.
        return 0;
    }

    @Override
    public int getEnhanceXml() {
        return 0;
    }
}
