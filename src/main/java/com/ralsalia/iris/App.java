/*
 * Application subclass that sets up process-wide state when the app process starts. onCreate
 * stores the application context, starts a low-priority background thread, and initialises and
 * starts the program manager. It then registers boot and package add/remove receivers, runs
 * one-time first-start setup, and loads debug flags from secure settings while observing one of
 * them. The static Build-derived flags are computed once at class load and read by the service
 * classes. The background looper is later handed to the native callback manager, so
 * startBackgroundThread must run before getBackgroundLooper is called.
 */
package com.ralsalia.iris;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.ralsalia.iris.ambient.AutomaticCctController;
import com.ralsalia.iris.floatnotify.IrisNotificationManager;
import com.ralsalia.iris.program.ProgramManager;
import com.ralsalia.iris.util.AppListManager;
import com.ralsalia.iris.util.BootReceiver;
import com.ralsalia.iris.util.IrisNativeCallbackManager;
import com.ralsalia.iris.util.PackageChangeReceiver;

public class App extends Application {
    /**
     * Static and shared across classes; loadDebugSettings can only raise it to true, so once on it
     * stays on for the life of the process.
     */
    public static boolean debugEnabled;

    /**
     * Evaluated during class initialisation, so getDeviceName and its property fallback run as
     * soon as App is first touched.
     */
    public static final boolean isSpecialModel = Build.PRODUCT.startsWith("T799")
            || Build.PRODUCT.startsWith("T782") || "Ottawa".equals(getDeviceName());
    private static final boolean isT780 = Build.PRODUCT.startsWith("T780");
    private static final boolean isT770 = Build.PRODUCT.startsWith("T770");
    public static final boolean isT790 = Build.PRODUCT.startsWith("T790");
    public static final boolean isBoston = Build.DEVICE.contains("Boston");
    /**
     * Not final; the services and initSunshine read it to skip hardware-specific steps when the
     * hardware string is anything other than "qcom".
     */
    public static boolean isQcom = Build.HARDWARE.equals("qcom");
    /**
     * Null until onCreate assigns it, so getAppContext returns null if called earlier.
     */
    private static Context appContext;
    private HandlerThread backgroundThread;
    private SharedPreferences prefs;
    /**
     * Callbacks arrive on the main looper; it is registered in onCreate for the general debug key
     * only, so changes to the CCT debug key are not observed.
     */
    private final ContentObserver debugObserver = new DebugSettingObserver(this, new Handler(Looper.getMainLooper()));

    /**
     * Pairs a ResolveInfo with a mutable boolean flag; it extends PackageInfo but its constructor
     * fills none of the inherited fields.
     */
    public static class ResolveEntry extends PackageInfo {
        private boolean flag;
        private ResolveInfo resolveInfo;

        public ResolveEntry(boolean flag, ResolveInfo resolveInfo) {
            this.flag = flag;
            this.resolveInfo = resolveInfo;
        }

        public ResolveInfo getResolveInfo() {
            return resolveInfo;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public boolean isFlag() {
            return flag;
        }
    }

    public static final Context getAppContext() {
        return appContext;
    }

    /**
     * Falls back to the boot project-name property only when Build.DEVICE is null or the literal
     * "unknown"; otherwise returns Build.DEVICE unchanged.
     */
    public static String getDeviceName() {
        String device = Build.DEVICE;
        if (device == null || "unknown".equals(device)) {
            return SystemProperties.get("ro.boot.project_name");
        }
        return Build.DEVICE;
    }

    /**
     * Depends on prefs already being assigned, which onCreate does before calling it. The flag is
     * cleared first, so later starts skip this block. Retail prefs are written only when running
     * as a non-owner user.
     */
    private void initOnFirstStart() {

        if (this.isFirstOpen()) {
            if (App.debugEnabled) {
                Log.d("IRisApp", "on isFirstStart");
            }
            this.markFirstOpenDone();
            this.initSunshine();
            this.markIrisSynced();
            if (this.isSecondaryUser()) {
                if (App.debugEnabled) {
                    Log.d("IRisApp", "onRetailMode  init");
                }
                this.syncRetailPrefs();
            }
        }
    }

    private void loadDebugSettings() {
        try {
            // A value of 1024 in these secure settings turns the debug output on
            int switchState = Settings.Secure.getInt(this.getContentResolver(), "openisrisdebug_openisrisdebug");
            debugEnabled = debugEnabled || switchState == 1024;
            // getInt without a default throws SettingNotFoundException for a missing key, so if
            // the first key is absent this line never runs and the CCT flag keeps its previous
            // value.
            int cctDebug = Settings.Secure.getInt(this.getContentResolver(), "iris_openauto_cct_debug");
            AutomaticCctController.debug = debugEnabled && cctDebug == 1024;


        } catch (Settings.SettingNotFoundException ignored) {
        }
    }

    private void syncRetailPrefs() {
        // The only caller checks isSecondaryUser first, so both keys end up stored as true.
        prefs.edit().putBoolean("multimedia_enhancement", this.isSecondaryUser()).apply();
        prefs.edit().putBoolean("sdr_to_hdr", this.isSecondaryUser()).apply();
    }

    private void initSunshine() {
        // Writes both the system setting and the local pref, matching the pair that
        // IrisEnhanceActivity.syncSunlightSetting later reconciles.
        Settings.System.putInt(this.getContentResolver(), "sunshine_enable_setting", 1);
        prefs.edit().putBoolean("sunlight_display", true).apply();
        if (!App.isQcom) {
            ProgramManager.getInstance().getHost().openSunshineScreen();
        }

    }

    private boolean isFirstOpen() {
        return prefs.getBoolean("first_open", true);
    }

    private boolean isSecondaryUser() {
        int uid = UserHandle.myUserId();
        // User id 0 is the device's primary user; any other id counts as secondary.
        return uid != 0;
    }

    private void markIrisSynced() {
        prefs.edit().putBoolean("sync_iris_state", true).apply();
    }

    private void markFirstOpenDone() {
        prefs.edit().putBoolean("first_open", false).apply();
    }

    private void startBackgroundThread() {
        // Priority 10 equals the platform's background thread priority.
        backgroundThread = new HandlerThread("NXTVISION_bg_thread", 10);
        backgroundThread.start();
    }

    public Looper getBackgroundLooper() {
        // getLooper blocks until the thread has prepared its looper; before startBackgroundThread
        // runs, backgroundThread is null and this throws.
        return backgroundThread.getLooper();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only UI_MODE_NIGHT_YES counts as dark; NO and UNDEFINED both give false.
        boolean isDarkMode = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        ProgramManager.getInstance().getHost().setOnDarkMode(isDarkMode);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so anything reached from the program manager's init can already use
        // getAppContext.
        App.appContext = this.getApplicationContext();
        this.startBackgroundThread();
        ProgramManager.getInstance().init(this);
        ProgramManager.getInstance().startService(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        BootReceiver localBootReceiver = new BootReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.intent.action.BOOT_COMPLETED");
        this.registerReceiver(localBootReceiver, localIntentFilter);
        PackageChangeReceiver packageChangeReceiver = new PackageChangeReceiver();
        IntentFilter packageFilter = new IntentFilter();
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        this.registerReceiver(packageChangeReceiver, packageFilter);
        this.initOnFirstStart();
        // Runs after initOnFirstStart, so that method's debug logs print only if debugEnabled was
        // already true.
        loadDebugSettings();
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("openisrisdebug_openisrisdebug"), false, debugObserver);

        IrisNotificationManager.getInstance().init(this);
        AppListManager.getInstance().loadLists(this);
        // Native callbacks are delivered on the background looper started above, not on the main
        // thread.
        IrisNativeCallbackManager.getInstance().registerCallback(getBackgroundLooper());
    }

}
