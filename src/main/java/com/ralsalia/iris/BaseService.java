/*
 * Abstract background service that turns foreground-app changes, screen events, system settings
 * and shared-preference edits into calls on the EnhanceHostController taken from ProgramManager.
 * onTaskChanged passes each new task through subclass filters, refreshes the controller, then
 * chooses image, visual or SDR-to-HDR handling from AppListManager's lists and the user's
 * preferences. The sdrToHdrEnabled and sdrToHdrPackage pair records which package SDR-to-HDR was
 * turned on for, so later foreground changes can keep it or close video enhancement. onCreate
 * builds the listeners, controller and helpers that every handler uses, and onDestroy releases
 * them.
 */
package com.ralsalia.iris;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.android.internal.widget.LockPatternUtils;
import com.ralsalia.iris.floatnotify.IrisNotificationManager;
import com.ralsalia.iris.program.EnhanceHostController;
import com.ralsalia.iris.program.ProgramManager;
import com.ralsalia.iris.readingmode.ReadingModeController;
import com.ralsalia.iris.readingmode.ReadingmodeActivity;
import com.ralsalia.iris.util.AppListManager;
import com.ralsalia.iris.util.ForegroundUtils;
import com.ralsalia.iris.util.SceneDispatcher;

public abstract class BaseService extends Service implements ForegroundUtils.ForegroundListener
        , SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Default shared preferences, set in onCreate; this service stays registered on them as a
     * change listener until releaseListeners runs.
     */
    protected SharedPreferences prefs;
    protected AppListManager helper;
    /**
     * Foreground tracker, created in onCreate after initFeatures, so it is still null while
     * initFeatures runs.
     */
    public ForegroundUtils screenMonitor;
    /**
     * Paired with sdrToHdrPackage: in this class the two are always set together (true plus the
     * current package) or cleared together (false plus null).
     */
    protected boolean sdrToHdrEnabled;
    protected String sdrToHdrPackage;
    /**
     * Used only in onScreenOff to tell whether the lock screen is disabled for this user.
     */
    private LockPatternUtils lockPatternUtils;
    /**
     * Not assigned in this class; onDestroy stops it only when a subclass has set it.
     */
    protected SceneDispatcher sceneDispatcher;

    EnhanceHostController featureController;
    IrisNotificationManager notificationManager;
    /**
     * Starts from the iris_report_wallpaper_visibility setting in onCreate, where a missing value
     * counts as 1, visible.
     */
    protected boolean wallpaperVisible;
    /**
     * Main-looper handler used to post game notifications; created in onCreate.
     */
    private Handler handler;

    /**
     * True after a screen-off event, cleared again by screen-on or unlock.
     */
    boolean powerOffScreen;
    /**
     * Comes from the same ProgramManager host as featureController, so both names refer to one
     * object.
     */
    private ReadingModeController readingModeController;

    /**
     * Posts a GameNotifyRunnable on the main thread only for packages on the game list, and only
     * while the SDR-to-HDR preference is off.
     */
    private void checkNotification(String foregroundPackage) {
        if (App.debugEnabled) {
            Log.d("nxt@BaseService", "checkNotification() called with: pkg = [" + foregroundPackage + "]");
        }

        if (helper.isAppInList(foregroundPackage, "game")) {
            if (!isSdrToHdrPreferred()) {
                handler.post(new GameNotifyRunnable(this));
            }
        }
    }


    private void checkImagePackage(String foregroundPackage) {
        if (App.debugEnabled) {
            Log.e("nxt@BaseService", "onCheckImagePkg" + foregroundPackage);
        }
        if (helper.isAppInList(foregroundPackage, "image/*")) {
            featureController.openMultimediaEnhancement();
        }
    }

    /**
     * Reads an SDR-to-HDR request by its first and last characters only. A leading "0" or "1" with
     * a trailing "0" closes video enhancement and clears the state pair. A trailing "1" enables
     * SDR-to-HDR for the current foreground package when the preference is on; after a leading "0"
     * the package must also be in hwDecoderWhitelist. Null, any other shape, or any call while a
     * game is in front leaves everything unchanged.
     */
    void applySdrToHdrValue(String value) {
        if (App.debugEnabled) {
            Log.w("nxt@BaseService", "sdrtohdr value =" + value);
        }
        if (value == null) {
            return;
        }

        // While a game is in front, the current SDR-to-HDR state is left exactly as it was.
        if (helper.isAppInList(screenMonitor.getCurrentPackage(), "game")) {
            if (App.debugEnabled) {
                Log.w("nxt@BaseService", "on game play video!!!");
            }
            return;
        }
        boolean setting = isSdrToHdrEnabled();
        if (value.startsWith("0")) {
            // only a whitelisted package asking for "1" with the setting on goes on to enable
            if (!helper.hwDecoderWhitelist.contains(screenMonitor.getCurrentPackage())
                    || !value.endsWith("1") || !setting) {
                // Example: "00" closes and clears; "01" from a package not on the whitelist
                // returns with no change.
                if (!value.endsWith("0")) {
                    return;
                }
                featureController.closeVideoEnhance();
                sdrToHdrEnabled = false;
                sdrToHdrPackage = null;
                return;
            }

        } else if (value.startsWith("1")) {
            // Example: "10" closes and clears; "11" enables, but only while the preference is on.
            if (value.endsWith("0")) {
                featureController.closeVideoEnhance();
                sdrToHdrEnabled = false;
                sdrToHdrPackage = null;
                return;
            }

            if (!value.endsWith("1")) {
                return;
            }

            if (!setting) {
                return;
            }
        } else {
            // Strings starting with any character other than "0" or "1" are ignored.
            return;
        }

        // Only the enable cases reach this point; it records the current foreground package as the
        // owner of SDR-to-HDR.
        featureController.setSdr2HdrEnable(false);
        sdrToHdrEnabled = true;
        sdrToHdrPackage = screenMonitor.getCurrentPackage();

    }


    private void setPowerOffScreen(boolean isOff) {
        if (App.debugEnabled) {
            Log.e("nxt@BaseService", "setPowerOffScreenEvent " + isOff);
        }
        powerOffScreen = isOff;
    }

    /**
     * Passes the visibility setting (missing counts as 1) to the subclass. The second flag is
     * false only for the named launcher and for com.android.systemui.
     */
    void updateWallpaperVisibility(String foregroundPackage) {
        boolean visible = Settings.Secure.getInt(getContentResolver(),
                "iris_report_wallpaper_visibility", 1) == 1;
        if (!"com.tcl.android.launcher".equals(foregroundPackage) && !"com.android.systemui".equals(foregroundPackage)) {    // 非launcher, systemui 时 enable = true
            setWallpaperState(visible, true);
        } else {
            setWallpaperState(visible, false);
        }
    }

    private void refreshFeature() {
        featureController.refresh();
    }


    /**
     * Declared final, so subclasses cannot change how the multimedia-enhancement preference is
     * read.
     */
    final boolean isMultimediaEnhancementEnabled() {
        return IrisEnhanceActivity.isMultimediaEnhancement(prefs);
    }

    /**
     * Reads the same preference as isSdrToHdrEnabled, so the two always return the same value.
     */
    private boolean isSdrToHdrPreferred() {
        return IrisEnhanceActivity.isSdrToHdr(prefs);
    }

    /**
     * Receives screen on/off, boot-completed and two app-defined actions. It is registered on the
     * application context, so releaseListeners must unregister it from that same context.
     */
    private void registerScreenReceiver() {
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        screenFilter.addAction("com.ralsalia.iris.sunshine_enable_setting");
        screenFilter.addAction("com.ralsalia.iris.save_package_as_game");
        getApplicationContext().registerReceiver(screenReceiver, screenFilter);
    }

    protected EnhanceHostController getFeatureController(){
        return featureController;
    }

    /**
     * Does nothing; foreground handling here goes through onTaskChanged and the no-argument
     * onForegroundChanged.
     */
    @Override
    public void onForegroundChanged(String pkg, String className, int type) {
    }

    abstract void setCameraActive(boolean isActive);
    abstract void setWallpaperState(boolean isVisible, boolean isEnableSdrToHdr);
    /**
     * Returning true makes onTaskChanged stop before any controller call.
     */
    abstract boolean isIgnoredPackage(String foregroundPackage);

    /**
     * Both onTaskChanged and onForegroundChanged call this with fromForeground set to true.
     */
    abstract boolean applyEnhancement(boolean fromForeground, String foregroundPackage);

    /**
     * Called from onCreate after prefs and helper are set, but before screenMonitor,
     * lockPatternUtils, handler and notificationManager exist.
     */
    abstract void initFeatures();


    @Override
    public void onTaskChanged(final String pkg, final String cls, int activityType) {
        if (App.debugEnabled) {
            Log.d("nxt@AbsFeatrueService", "onUidToForeground2() called with: "
                    + "pkg = [" + pkg + "], cls = [" + cls + "], activityType = [" + activityType + "]");
        }

        // Both filters run before refresh, so an ignored activity or package leaves the controller
        // state untouched.
        if (shouldIgnoreActivity(pkg, cls, activityType)){
            return;
        }

        if (isIgnoredPackage(pkg)) {
            return;
        }

        refreshFeature();

        checkNotification(pkg);

        // Image apps get multimedia enhancement while that preference is on; every other app falls
        // back to visual enhancement.
        if (isMultimediaEnhancementEnabled()
                && helper.isAppInList(pkg, "image/*")) {
            checkImagePackage(pkg);
        } else {
            featureController.openVisualEnhance();
        }

        if (isSdrToHdrPreferred()) {
            applyEnhancement(true, pkg);
        }

        // True only for one fixed camera package, so any other task sets the camera flag back to
        // false.
        setCameraActive("com.tcl.camera".equals(pkg));
        onActivityForeground(pkg, cls, activityType);
    }

    abstract void setFeatureEnabled(boolean enabled);


    /**
     * Returns true only when SDR-to-HDR was recorded for this same package and the preference is
     * still on; in that case it calls setSdr2HdrEnable(false) again. If the recorded package
     * differs, video enhancement is closed and the method returns false, while the state pair is
     * kept. Example: recorded "a" with "b" in front closes and returns false.
     */
    protected boolean checkSdrToHdrDecoding(String foregroundPackage) {
        if (App.debugEnabled) {
            Log.d("nxt@BaseService", "onCheckSdrTohdrDecoding() called with: "
                    + "currentPkg = [" + foregroundPackage + "]");
        }

        if (sdrToHdrEnabled && sdrToHdrPackage != null && foregroundPackage != null) {
            if (sdrToHdrPackage.equals(foregroundPackage)) {
                if (isSdrToHdrEnabled()) {
                    featureController.setSdr2HdrEnable(false);
                    return true;
                }
            } else {
                featureController.closeVideoEnhance();
            }
        }
        return false;
    }

    abstract void setSwitchState(boolean enabled);

    public boolean isPowerOffScreen() {
        return powerOffScreen;
    }

    abstract boolean shouldIgnoreActivity(String pkg, String cls, int activityType);

    abstract void onActivityForeground(String pkg, String cls, int activityType);

    abstract void setSunlightDisplay(boolean enable);

    public boolean isNightDisplayActivated() {
        // A missing setting is treated as off. -2 reads the current user's setting.
        try {
            return Settings.Secure.getIntForUser(getContentResolver(), Settings.Secure.NIGHT_DISPLAY_ACTIVATED, -2) == 1;
        } catch (Settings.SettingNotFoundException ignore) {
        }
        return false;
    }

    public boolean isSdrToHdrEnabled() {
        return IrisEnhanceActivity.isSdrToHdr(prefs);
    }

    public boolean isWallpaperVisible() {
        return wallpaperVisible;
    }

    /**
     * Open followed by close, so video enhancement always ends up closed.
     */
    public void resetFeature() {
        featureController.openVideoEnhance();
        featureController.closeVideoEnhance();
    }

    /**
     * Closes video enhancement first. Only if checkSdrToHdrDecoding does not restore SDR-to-HDR
     * for the current package is applyEnhancement called.
     */
    public void onForegroundChanged() {
        featureController.closeVideoEnhance();
        final String pkg = screenMonitor.getCurrentPackage();

        if (!checkSdrToHdrDecoding(pkg)) {
            applyEnhancement(true, pkg);
        }
    }


    protected void onScreenOff() {
        // When the lock screen is disabled for this context's user, only the power-off flag
        // changes.
        if (!lockPatternUtils.isLockScreenDisabled(getUserId())) {
            featureController.openVideoEnhance();
            // Models flagged App.isSpecialModel also reset the foreground monitor and reopen
            // visual enhancement before the refresh.
            if(App.isSpecialModel){
                screenMonitor.reset();
                featureController.openVisualEnhance();
            }
            featureController.refresh();
            if (App.debugEnabled) {
                Log.d("nxt@BaseService", "produce a power off screen event");
            }
        }
        // Runs whether or not the lock-screen branch above ran.
        setPowerOffScreen(true);
    }

    protected void onScreenOn(){
        setPowerOffScreen(false);
    }

    protected void onScreenUnlocked() {
        setPowerOffScreen(false);
    }

    public void applyImageEnhancement() {
        featureController.openMultimediaEnhancement();
    }

    private final Uri lessDisturbUri = Settings.System.getUriFor("TCL_LESS_DIDTUTBING_MODE");
    /**
     * A single main-thread observer serves every settings URI, so one unregisterContentObserver
     * call in releaseListeners removes all of them.
     */
    private final ContentObserver settingsObserver = new SettingsObserver(this
            , new Handler(Looper.getMainLooper()));

    private final BroadcastReceiver screenReceiver = new ControlBroadcastReceiver(this);


    /**
     * notifyForDescendants is false, so only these exact keys report changes. Secure-table and
     * System-table keys are mixed here and each uses its own getUriFor.
     */
    protected void registerSettingsObservers() {
        final ContentResolver resolver = getContentResolver();
        resolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.NIGHT_DISPLAY_ACTIVATED)
                , false, settingsObserver);
        resolver.registerContentObserver(Settings.Secure.getUriFor("iris_video_sdr2hdr")
                , false, settingsObserver);
        resolver.registerContentObserver(Settings.Secure.getUriFor("iris_report_wallpaper_visibility")
                , false, settingsObserver);
        resolver.registerContentObserver(Settings.Secure.getUriFor("iris_screen_off_by_psensor")
                , false, settingsObserver);
        resolver.registerContentObserver(Settings.Secure.getUriFor("iris_notify_ScreenOff_By_KeyPower")
                , false, settingsObserver);
        resolver.registerContentObserver(Settings.Secure.getUriFor("iris_system_gesture_exit_app")
                , false, settingsObserver);
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor("sunshine_enable_setting"), false, settingsObserver);
        getContentResolver().registerContentObserver(lessDisturbUri, false, settingsObserver);
        getContentResolver().registerContentObserver(Settings.System.getUriFor("reading_mode_always_enable"),
                false, settingsObserver);
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor("iris_readingmode"),
                false, settingsObserver);
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("iris_report_grayscale_status")
                , false, settingsObserver);
    }

    /**
     * Undoes the registrations made in onCreate and must run once only, because unregisterReceiver
     * throws IllegalArgumentException for a receiver that is no longer registered.
     */
    protected void releaseListeners() {
        screenMonitor.unregister();
        getApplicationContext().unregisterReceiver(screenReceiver);
        getContentResolver().unregisterContentObserver(settingsObserver);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Uses the same decision as applySdrToHdrValue on the stored iris_video_sdr2hdr value, but it
     * only updates the state pair: there is no game check and no controller call. Example: "11"
     * with the preference on records the foreground package.
     */
    protected void syncSdrToHdrSetting() {
        String value = Settings.Secure.getString(getContentResolver(), "iris_video_sdr2hdr");
        if (value == null) return;
        boolean setting = isSdrToHdrEnabled();
        if (value.startsWith("0")) {
            // only a whitelisted package asking for "1" with the setting on goes on to enable
            if (!helper.hwDecoderWhitelist.contains(screenMonitor.getCurrentPackage())
                    || !value.endsWith("1") || !setting) {
                if (!value.endsWith("0")) {
                    return;
                }
                sdrToHdrEnabled = false;
                sdrToHdrPackage = null;
                return;
            }

        } else if (value.startsWith("1")) {
            if (value.endsWith("0")) {
                sdrToHdrEnabled = false;
                sdrToHdrPackage = null;
                return;
            }

            if (!value.endsWith("1")) {
                return;
            }

            if (!setting) {
                return;
            }
        } else {
            return;
        }

        sdrToHdrEnabled = true;
        sdrToHdrPackage = screenMonitor.getCurrentPackage();
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Setup order matters: controller, prefs and helper first, then initFeatures, then the
     * foreground monitor, observers and receiver, and last the lock utils, notification manager,
     * handler and wallpaper state.
     */
    public void onCreate() {
        super.onCreate();
        featureController = ProgramManager.getInstance().getHost();
        if (App.debugEnabled) {
            Log.d("nxt@BaseService", "onCreate() called");
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        helper = AppListManager.getInstance();

        initFeatures();

        screenMonitor = new ForegroundUtils(this);
        screenMonitor.register(this);

        // The host receives package updates from the monitor only when it implements
        // PackageListener.
        if(featureController != null && featureController instanceof ForegroundUtils.PackageListener){
            screenMonitor.setPackageListener((ForegroundUtils.PackageListener)featureController);
        }

        // listen system settings changed event
        registerSettingsObservers();

        // listen screen on/off event
        registerScreenReceiver();

        lockPatternUtils = new LockPatternUtils(this);

        notificationManager = IrisNotificationManager.getInstance();
        handler = new Handler(Looper.getMainLooper());
        // set background change tracker
        notificationManager.setHelper(screenMonitor);

        // Reads the same setting and default as updateWallpaperVisibility.
        wallpaperVisible = Settings.Secure.getInt(getContentResolver(),
                "iris_report_wallpaper_visibility", 1) == 1;
        readingModeController = ProgramManager.getInstance().getHost();
    }

    /**
     * Stops sceneDispatcher only when a subclass has assigned it.
     */
    public void onDestroy() {
        super.onDestroy();
        releaseListeners();

        if (sceneDispatcher != null) {
            sceneDispatcher.stop();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if ("multimedia_enhancement".equals(key)) {
            if (IrisEnhanceActivity.isMultimediaEnhancement(prefs)) {
                final String pkg = screenMonitor.getCurrentPackage();
                // Blacklisted packages skip image enhancement even when they are on the image
                // list.
                if (!helper.isInSmartKeyBlacklist(pkg)) {
                    if (helper.isAppInList(pkg, "image/*")) {
                        applyImageEnhancement();
                    }
                }
            } else {
                featureController.openVisualEnhance();
            }
        } else if ("reading_mode_always_enable".equals(key)) {
            final boolean isReadingModeAlwaysOpen = IrisEnhanceActivity.isReadingModeAlwaysEnable(prefs);
            readingModeController.setReadingMode(isReadingModeAlwaysOpen);
        } else if ("sdr_to_hdr".equals(key)) {

            // Turning SDR-to-HDR on re-evaluates wallpaper state for the current package; turning
            // it off resets video enhancement.
            if (IrisEnhanceActivity.isSdrToHdr(prefs)) {
                updateWallpaperVisibility(screenMonitor.getCurrentPackage());
            } else {
                resetFeature();
            }

        } else if ("sunlight_display".equals(key)) {
            final int set = Settings.System.getInt(getContentResolver(),
                    "sunshine_enable_setting", 0 /* default*/);
            final boolean request = IrisEnhanceActivity.isSunlightDisplay(prefs);

            // Writes the setting only when it differs from the request. Example: request on with
            // setting 0 enables it and writes 1; a request matching the stored value, or a stored
            // value other than 0 or 1, changes nothing.
            if (request && set == 0) {
                setSunlightDisplay(true);
                Settings.System.putInt(getContentResolver(),
                        "sunshine_enable_setting", 1);
            } else if (!request && set == 1) {
                setSunlightDisplay(false);
                Settings.System.putInt(getContentResolver(),
                        "sunshine_enable_setting", 0);
            }

        } else if ("night_display".equals(key)) {
            // The user id -2 here writes the current user's setting, as in
            // isNightDisplayActivated.
            if (IrisEnhanceActivity.isNightDisplay(prefs)) {
                Settings.Secure.putIntForUser(getContentResolver(), Settings.Secure.NIGHT_DISPLAY_ACTIVATED, 1, -2);
            } else {
                Settings.Secure.putIntForUser(getContentResolver(), Settings.Secure.NIGHT_DISPLAY_ACTIVATED, 0, -2);
            }
        } else if ("less_disturb".equals(key)) {
            // Mirrors the less-disturb preference into a system setting for the current user as 1
            // or 0.
            if (ReadingmodeActivity.isLessDisturbEnabled(prefs)) {
                Settings.System.putIntForUser(getContentResolver(), "TCL_LESS_DIDTUTBING_MODE", 1, -2);
            } else {
                Settings.System.putIntForUser(getContentResolver(), "TCL_LESS_DIDTUTBING_MODE", 0, -2);
            }
        }

    }

}
