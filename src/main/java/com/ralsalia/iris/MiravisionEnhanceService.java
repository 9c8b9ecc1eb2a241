/*
 * Implements the BaseService hooks for a second display-enhancement back end, with fewer steps
 * than Iris3EnhanceService. Sunshine is driven through setSunlightDisplay, setSwitchState and
 * onActivityForeground do nothing, and shouldIgnoreActivity never ignores. Reading mode is opened
 * both when it is always enabled and for listed reading-mode apps, without checking whether the
 * screen is off. No step depends on App.isQcom.
 */
package com.ralsalia.iris;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class MiravisionEnhanceService extends BaseService implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    void setCameraActive(boolean active) {
        getFeatureController().setExtraMode(active);
    }

    @Override
    void setWallpaperState(boolean connected, boolean active) {
        if (App.debugEnabled) {
            Log.d("MiravisionEnhanceService", "maybeOpenSDR2HDR " + active);
        }
        // Unlike the Iris3 variant, the foreground is re-evaluated whenever the wallpaper is
        // active, whether or not it is connected.
        if (active) {
            onForegroundChanged();
        }
    }

    @Override
    boolean isIgnoredPackage(String pkg) {
        if (IrisEnhanceActivity.isReadingModeAlwaysEnable(prefs)) {

            if (!getFeatureController().isReadingModeOn()) {
                getFeatureController().openReadingMode();
            }
            return true;
        }

        if (helper.isInReadingModeApps(pkg)) {
            getFeatureController().openVideoEnhance();
            // For listed apps, reading mode is opened if it is off, instead of the controller
            // being reset.
            if (!getFeatureController().isReadingModeOn())
                getFeatureController().openReadingMode();
            return true;
        }

        return false;
    }

    @Override
    boolean applyEnhancement(boolean ismultimediaOpen, String pkg) {
        if (App.debugEnabled) {
            Log.d("MiravisionEnhanceService", "onCheckGamePkg() called with: ismultimediaOpen = [" + ismultimediaOpen + "], pkg = [" + pkg + "]");
        }
        if (ismultimediaOpen) {
            // Returns true only for packages in the "game" list, and game enhance is then set true
            // only when that package is the camera package.
            if (helper.isAppInList(pkg, "game")) {
                getFeatureController().setGameEnhance(pkg.equals("com.tcl.camera"));
                return true;
            }
        }
        return false;
    }

    @Override
    public void initFeatures() {
        refreshFeature();
    }


    @Override
    void setFeatureEnabled(boolean enabled) {
        // The argument is ignored; night display alone chooses between releasing resources and
        // resetting the feature.
        if (isNightDisplayActivated())
            getFeatureController().releaseResources();
        else
            getFeatureController().resetFeature();

    }

    @Override
    void setSwitchState(boolean val) {

    }

    @Override
    boolean shouldIgnoreActivity(String pkg,String className,int event){
        // Every activity is processed.
        return false;
    }

    @Override
    void onActivityForeground(String pkg, String cls, int eventType) {

    }

    @Override
    void setSunlightDisplay(boolean val) {
        if (App.debugEnabled) {
            Log.d("MiravisionEnhanceService", "onchange sunshine screnn open = " + val);
        }
        if (val) {
            getFeatureController().openSunshineScreen();
        } else {
            getFeatureController().closeSunshineScreen();
        }
    }

    @Override
    public void onScreenOn() {
        super.onScreenOn();
        // Refreshes on every screen-on, with no hardware check.
        getFeatureController().refresh();
    }

    @Override
    public void onScreenUnlocked() {
        super.onScreenUnlocked();
        setCameraActive("com.tcl.camera".equals(screenMonitor.getCurrentPackage()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String k) {
        super.onSharedPreferenceChanged(prefs, k);

    }

    public void refreshFeature() {
        boolean isReadingMode = IrisEnhanceActivity.isReadingModeAlwaysEnable(prefs);
        // Same precedence as the Iris3 variant, except that auto mode is never touched before the
        // default mode is applied.
        if (isNightDisplayActivated()) {
            getFeatureController().releaseResources();
        } else if (isReadingMode) {
            getFeatureController().openReadingMode();
        } else {
            getFeatureController().applyDefaultMode();
        }
    }
}
