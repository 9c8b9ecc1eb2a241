/*
 * Applies the BaseService hooks to a QDCM-backed feature controller. Each hook picks a controller
 * call from the reading-mode, night-display and sunlight preferences. isIgnoredPackage also opens
 * reading mode as a side effect. Because of this, the screen-unlock path calls it only for that
 * effect, and the foreground, wallpaper and screen events route through it or through the
 * controller directly.
 */
package com.ralsalia.iris;

import android.util.Log;

import com.ralsalia.iris.program.EnhanceHostController;

public class QdcmEnhanceService extends BaseService {

    /**
     * The sunlight display preference decides between opening and closing the sunshine screen.
     */
    private void applySunlightDisplay() {
        boolean mode = IrisEnhanceActivity.isSunlightDisplay(prefs);
        if (mode) {
            getFeatureController().openSunshineScreen();
        } else {
            getFeatureController().closeSunshineScreen();
        }
    }

    @Override
    public void onForegroundChanged(String pkg, String cls, int activityType) {
        super.onForegroundChanged(pkg, cls, activityType);
        // Activity changes are forwarded only when the controller is an EnhanceHostController.
        if (getFeatureController() instanceof EnhanceHostController) {
            getFeatureController().onActivityChanged(pkg, cls, activityType);
        }
    }

    @Override
    void setWallpaperState(boolean visible, boolean hasPowerOffScreenEvent) {
        getFeatureController().openAutoSdrToHdr();
        syncSdrToHdrSetting();
        if (sdrToHdrEnabled) {
            getFeatureController().setSdr2HdrEnable(true);
        }
    }

    @Override
    void setCameraActive(boolean active) { }

    @Override
    boolean isIgnoredPackage(String pkg) {
        // Returns true to stop further handling when reading mode is always on, or when the
        // package is a reading-mode app. In either case reading mode is opened first if it is not
        // already on.
        boolean readingMode = IrisEnhanceActivity.isReadingModeAlwaysEnable(prefs);
        if (readingMode) {
            if (!getFeatureController().isReadingModeOn()) {
                getFeatureController().openReadingMode();
            }
            return true;
        }
        if (helper.isInReadingModeApps(pkg)) {
            getFeatureController().openVideoEnhance();
            if (!getFeatureController().isReadingModeOn()) {
                getFeatureController().openReadingMode();
            }
            return true;
        }
        return false;
    }

    @Override
    boolean applyEnhancement(boolean enabled, String pkg) {
        if (App.debugEnabled)
            Log.d("nxt@QdcmEnhanceService", "onCheckGamePkg() called with:isvideo and game enhance open = [" +
                    enabled + "], pkg = [" + pkg + "]");
        if (enabled) {
            // Enhancement is on, so game enhance is set true only for packages in the "game" list
            // and false for all others. Returning true marks the event as handled.
            getFeatureController().setGameEnhance(helper.isAppInList(pkg, "game"));
            return true;
        }
        return false;
    }

    @Override
    boolean shouldIgnoreActivity(String pkg, String cls, int activityType) {
        return false;
    }

    @Override
    void setSwitchState(boolean enabled) { }

    @Override
    void initFeatures() {
        boolean readingMode = IrisEnhanceActivity.isReadingModeAlwaysEnable(prefs);
        // Priority: night display resumes the feature, then always-on reading mode starts it. Only
        // when neither holds is the mode synced and the sunlight display applied.
        if (isNightDisplayActivated()) {
            getFeatureController().releaseResources();
            return;
        }
        if (readingMode) {
            getFeatureController().openReadingMode();
            return;
        }

        getFeatureController().applyDefaultMode();
        applySunlightDisplay();
    }

    @Override
    void setFeatureEnabled(boolean enabled) {

        if (isNightDisplayActivated()) {
            getFeatureController().releaseResources();
        } else {
            getFeatureController().resetFeature();
        }
    }

    @Override
    void setSunlightDisplay(boolean sunlightDisplay) {
        applySunlightDisplay();
    }

    @Override
    protected void onScreenOff() {
        super.onScreenOff();
        getFeatureController().openVideoEnhance();
    }

    @Override
    public void onScreenOn() {
        super.onScreenOn();
        // Refreshes the controller before reopening video enhancement.
        getFeatureController().refresh();
        getFeatureController().openVideoEnhance();
    }

    @Override
    void onActivityForeground(String pkg, String cls, int activityType) {

    }

    @Override
    public void onScreenUnlocked() {
        super.onScreenUnlocked();
        String pkg = screenMonitor.getCurrentPackage();
        // The result is discarded. The call is made only so that reading mode is reopened for the
        // current package after unlock.
        isIgnoredPackage(pkg);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
