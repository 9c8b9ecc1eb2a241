/*
 * Implements the BaseService hooks for one display-enhancement back end, turning foreground-app,
 * screen, camera, wallpaper and preference events into calls on the feature controller. An
 * always-on reading mode, or a package in the reading-mode app list, takes precedence and stops
 * further enhancement handling. An active night display closes video enhancement. onCreate builds
 * a SceneDispatcher on App's shared background looper, attaches it to screenMonitor, and registers
 * a P3SupportHelper that onDestroy unregisters. When App.isQcom is false, initFeatures and most of
 * onScreenOn do nothing.
 */
package com.ralsalia.iris;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ralsalia.iris.readingmode.ReadingmodeActivity;
import com.ralsalia.iris.screencolor.ScreenColorActivity;
import com.ralsalia.iris.util.AppListManager;
import com.ralsalia.iris.util.P3SupportHelper;
import com.ralsalia.iris.util.SceneDispatcher;

public class Iris3EnhanceService extends BaseService implements SharedPreferences.OnSharedPreferenceChangeListener {

    private P3SupportHelper displayMonitor;

    @Override
    void setCameraActive(boolean active) {
        getFeatureController().setExtraMode(active);
    }

    @Override
    void setWallpaperState(boolean connected, boolean active) {
        if (active && !connected) {
            onForegroundChanged();
        }
    }

    @Override
    boolean isIgnoredPackage(String pkg) {
        // A true result means the package was handled here. With always-on reading mode it returns
        // true for every package, and opens reading mode only if it is not already on and the
        // screen is not off.
        if (IrisEnhanceActivity.isReadingModeAlwaysEnable(prefs)) {

            if (!getFeatureController().isReadingModeOn() && !isPowerOffScreen()) {
                getFeatureController().openReadingMode();
            }
            return true;
        }

        if (helper.isInReadingModeApps(pkg)) {
            // For listed reading-mode apps, video enhance is opened first. The controller is then
            // reset only if reading mode is off, the screen is on and the wallpaper is not
            // visible.
            getFeatureController().openVideoEnhance();
            if (!getFeatureController().isReadingModeOn() && !isPowerOffScreen() && !isWallpaperVisible())
                getFeatureController().reset();
            return true;
        }

        return false;
    }

    @Override
    boolean applyEnhancement(boolean decodingOpen, String pkg) {
        if (App.debugEnabled) {
            Log.d("Iris3EnhanceService", "onCheckGamePkg() called with: isvideo and game enhance open = [" + decodingOpen + "], pkg = [" + pkg + "]");
        }
        // When decoding is open this always returns true, switching game enhance on or off by
        // membership in the "game" list; when closed it changes nothing and returns false.
        if (decodingOpen) {
            getFeatureController().setGameEnhance(helper.isAppInList(pkg, "game"));
            return true;
        }
        return false;
    }

    @Override
    public void initFeatures() {
        if (!App.isQcom) return;
        refreshFeature();
    }




    @Override
    void setFeatureEnabled(boolean enabled) {
        // A true argument releases resources and closes video enhance; false resets the feature
        // and reapplies the default mode.
        if (enabled) {
            getFeatureController().releaseResources();
            getFeatureController().closeVideoEnhance();
        } else {
            getFeatureController().resetFeature();
            getFeatureController().applyDefaultMode();
        }
    }

    @Override
    void setSwitchState(boolean val) {
        if (App.debugEnabled) {
            Log.d("Iris3EnhanceService", "onReceive() sunshine screnn open = " + val);
        }
        if (val) {
            getFeatureController().openSunshineScreen();
        } else {
            getFeatureController().closeSunshineScreen();
        }
    }

    @Override
    boolean shouldIgnoreActivity(String pkg,String className,int event){

        if (App.debugEnabled) {
            Log.d("Iris3EnhanceService", "doCheckSdr2Hdr() called with: pkg = [" + pkg + "], cls = [" + className + "], activityType = [" + event + "]");
        }
        // Under night display, video enhance is closed and every package except the camera package
        // is ignored; the camera package falls through to the launcher check below.
        if (isNightDisplayActivated()) {
            getFeatureController().closeVideoEnhance();
            if (!"com.tcl.camera".equals(pkg))
                return true;
        }
        // Only launcher-list packages return false. Example: a listed package that is not
        // decoding, while SDR-to-HDR is on, reopens video enhance and is not ignored.
        if (!TextUtils.isEmpty(pkg) && (AppListManager.sLauncherList.contains(pkg))){
            if (App.debugEnabled) {
                Log.d("Iris3EnhanceService", "doCheckSdr2Hdr() called with: pkg = [" + pkg + "], cls = [" + className + "], activityType = [" + event + "1]");
            }

            // These two packages close video enhance first, but the next step can reopen it if
            // SDR-to-HDR is on.
            if ("com.tcl.android.launcher".equals(pkg) || "com.android.systemui".equals(pkg)) {
                getFeatureController().closeVideoEnhance();
            }
            if (!checkSdrToHdrDecoding(pkg)) {
                if (getFeatureController().isSdrToHdrOn()) {
                    getFeatureController().openVideoEnhance();
                }
            }
            return false;
        }
        return true;
    }

    @Override
    void onActivityForeground(String pkg,String cls,int eventType) {
        // Video enhance is on only for one hard-coded package; any other foreground package turns
        // it off.
        getFeatureController().setVideoEnhance("com.netflix.mediaclient".equals(pkg));
    }

    @Override
    void setSunlightDisplay(boolean val){
    }

    @Override
    protected void onScreenOff() {
        super.onScreenOff();
        getFeatureController().closeSunshineScreen();
    }

    @Override
    public void onScreenOn() {
        super.onScreenOn();
        // On non-Qualcomm hardware this returns before refresh as well.
        if (!App.isQcom) return;
        {
            boolean isAlb = prefs.getBoolean("adaptive_light", false);
            // With "adaptive_light" on (default false), the light sensor is stopped.
            if (isAlb) {
                if (App.debugEnabled) {
                    Log.d("Iris3EnhanceService", "on receiver off screnn and unreistersensor");
                }
                // Passes false as the second argument, the same as onScreenUnlocked; the
                // preference-change path passes true.
                getFeatureController().setAutoMode(false,false);
            }
        }
        // Reached only on qcom hardware, after auto mode has been adjusted.
        getFeatureController().refresh();
    }

    @Override
    public void onScreenUnlocked() {
        super.onScreenUnlocked();
        boolean isAlb = prefs.getBoolean("adaptive_light", false);
        if (isAlb) {
            // After unlock, auto mode follows adaptive_light, and camera extra mode is recomputed
            // from whichever package is current.
            getFeatureController().setAutoMode(true,false);
        } else {
            getFeatureController().setAutoMode(false,false);
        }
        setCameraActive("com.tcl.camera".equals(screenMonitor.getCurrentPackage()));
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast assumes the application object is App; the dispatcher then shares App's
        // background thread instead of creating its own.
        Looper looper = ((App) getApplication()).getBackgroundLooper();
        sceneDispatcher = new SceneDispatcher(looper,this);
        screenMonitor.setDispatcher(sceneDispatcher);
        displayMonitor = new P3SupportHelper();
        displayMonitor.register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        displayMonitor.unregister();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String k) {
        super.onSharedPreferenceChanged(prefs, k);

        if ("adaptive_light".equals(k)) {
            final boolean isAlb = prefs.getBoolean(k, false);
            if (isAlb) {
                getFeatureController().setAutoMode(true,true);
            } else {
                getFeatureController().setAutoMode(false,true);
                // When adaptive light is turned off, auto mode stops, but the default mode is
                // reapplied only if the screen-colour category is not hidden.
                if (ScreenColorActivity.isCategoryHidden()) return;
                getFeatureController().applyDefaultMode();
            }
        } else if ("do_not_disturb".equals(k)) {
            // Reads the field this.prefs, not the prefs parameter. Zen mode 1 is
            // important-interruptions-only and 0 is off.
            if (ReadingmodeActivity.isDoNotDisturbEnabled(this.prefs)) {
                NotificationManager.from(this).setZenMode(1, null, "Iris3EnhanceService");
            } else {
                NotificationManager.from(this).setZenMode(0, null, "Iris3EnhanceService");
            }
        }

    }

    public void refreshFeature() {
        boolean isReadingMode = IrisEnhanceActivity.isReadingModeAlwaysEnable(prefs);
        boolean isAlb = prefs.getBoolean("adaptive_light", false);
        // Precedence is night display, then always-on reading mode, then auto mode plus default
        // mode. Example: with both night display and reading mode on, only releaseResources runs.
        if (isNightDisplayActivated()) {
            getFeatureController().releaseResources();
        } else if (isReadingMode) {
            getFeatureController().openReadingMode();
        } else {
            if (isAlb) {
                getFeatureController().setAutoMode(true,false);
            } else {
                getFeatureController().setAutoMode(false,false);
            }
            getFeatureController().applyDefaultMode();
        }
    }

}
