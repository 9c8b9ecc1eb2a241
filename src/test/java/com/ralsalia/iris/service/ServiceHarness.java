/*
 * Sets a device up for one enhancement service and then delivers phone events to it, each followed
 * by draining the main and background loopers. The constructor sets App.isQcom and waits until the
 * app lists hold GALLERY. It then installs four launcher apps, announces NOTES and creates the
 * given service. front, secure, pref and broadcast each make one change and then idle, so by the
 * time they return the resulting commands are logged. sent then reads them per tag through
 * StandInLog.
 */
package com.ralsalia.iris.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ralsalia.iris.App;
import com.ralsalia.iris.util.AppListManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tct.performance.TctPerformanceManager;

/**
 * A device as the enhancement service meets it: App is created as the test's device, the apps of
 * the lists are installed and announced, the platform's service is created as the host runs it,
 * and phone events are delivered the way the host delivers them. What reached the hardware is read
 * from the stand-ins' logs.
 */
final class ServiceHarness {
    static final String GALLERY = "com.tclhz.gallery";
    static final String GAME = "com.tencent.tmgp.sgame";
    static final String CAMERA = "com.tcl.camera";
    static final String NOTES = "com.example.notes";

    final Application app;
    private final StandInLog log = new StandInLog();

    ServiceHarness(boolean qcom, Class<? extends Service> service) throws Exception {
        App.isQcom = qcom;
        app = RuntimeEnvironment.getApplication();
        // IrisInitTask fills the lists on its own thread; the default whitelist is its last step.
        long end = System.currentTimeMillis() + 10_000;
        while (!AppListManager.getInstance().isAppInList(GALLERY, "image/*")
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        for (String pkg : new String[]{GALLERY, GAME, CAMERA, NOTES}) {
            install(pkg);
        }
        // ACTION_PACKAGE_ADDED with a package: URI, the form the platform sends on install; only
        // NOTES is announced this way.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + NOTES)));
        // Idles before the service exists, so the broadcast and any pending start-up work finish
        // first.
        idle();
        // create runs only the service's onCreate, not onStartCommand. The idle after it runs
        // whatever onCreate queued.
        Robolectric.buildService(service).create();
        idle();
    }

    /** An app with a launcher activity (Iris services only follow launcher apps). */
    private void install(String pkg) throws Exception {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // addActivityIfNotPresent keeps repeated installs of the same package from adding a second
        // activity.
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The filter is ACTION_MAIN plus CATEGORY_LAUNCHER, which makes the .Main activity a
        // launcher entry.
        packageManager.addIntentFilterForActivity(main, launcher);
    }

    void idle() {
        // Three rounds, because work run on one looper can post to the other, and a single pass
        // could leave a follow-up queued.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(((App) app).getBackgroundLooper()).idle();
        }
    }

    /** The system reports the app's main activity as resumed. */
    void front(String pkg) {
        // The activity name is package + ".Main", the same component install registered.
        front(pkg, pkg + ".Main");
    }

    void front(String pkg, String activity) {
        // Reports the change through TctPerformanceManager with 0 as the last argument every time.
        TctPerformanceManager.getInstance().reportActivityChange(pkg, activity, 0);
        idle();
    }

    void secure(String key, String value) {
        // A null value is passed straight to Settings.Secure, which Iris3ServiceTest uses to write
        // an absent value.
        Settings.Secure.putString(app.getContentResolver(), key, value);
        idle();
    }

    void pref(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
        idle();
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    int system(String key) {
        // Returns -1 when the key was never written.
        return Settings.System.getInt(app.getContentResolver(), key, -1);
    }

    /** What the stand-in logged under the tag since the last call for that tag. */
    String sent(String tag) {
        return log.since(tag);
    }

    /** Reads a stand-in's log in parts: each read returns what came after the previous one. */
    static final class StandInLog {
        /**
         * Per tag, the number of log entries that earlier reads already returned.
         */
        private final Map<String, Integer> seen = new HashMap<>();

        String since(String tag) {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
            StringBuilder text = new StringBuilder();
            // Only entries past the stored index are joined, one message per line; with nothing
            // new the result is empty.
            for (int i = seen.getOrDefault(tag, 0); i < logs.size(); i++) {
                text.append(logs.get(i).msg).append('\n');
            }
            // Stores the full size, so the next read starts after everything returned here.
            seen.put(tag, logs.size());
            return text.toString();
        }
    }
}
