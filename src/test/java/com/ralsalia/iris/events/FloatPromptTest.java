/*
 * Runs the floating prompts on an Iris3 "Boston" profile with both enhancement preferences off.
 * The test watches the window manager's views while advancing the main looper clock. The image
 * prompt is triggered through the control service's binder and the game prompt through a
 * foreground activity report for an installed game package. Each prompt appears only once and
 * closes on its own after 10 s. Its button turns both preferences on, changes the prompt's text
 * and adds a hint window that is removed after 2 s. Once the preferences are on, neither prompt
 * returns, and a prompt turned on twice within 2 s leaves no hint.
 */
package com.ralsalia.iris.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.Iris3EnhanceService;
import com.ralsalia.iris.NxtvisionControlService;
import com.ralsalia.iris.R;
import com.ralsalia.iris.floatnotify.FloatNotification;
import com.ralsalia.iris.util.AppListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import tct.performance.TctPerformanceManager;

/**
 * Game and image prompts on an Iris3 device whose user switched the enhancements off: each shows
 * once; its button switches them on with a 2 s hint; an untouched prompt closes after 10 s.
 */
@RunWith(DeviceTestRunner.class)
@Device("Boston")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FloatPromptTest {
    /**
     * This package is installed as a game and later reported as the foreground activity to trigger
     * the game prompt.
     */
    private static final String GAME = "com.tencent.tmgp.sgame";
    private App app;
    private ShadowWindowManagerImpl windows;

    /**
     * An id of 0 means the window view itself is the TextView, as with the hint; any other id is
     * looked up inside the window.
     */
    static String text(View window, int id) {
        return ((TextView) (id == 0 ? window : window.findViewById(id))).getText().toString();
    }

    /**
     * The package has the game category and a launcher entry for its activity. The PACKAGE_ADDED
     * broadcast, drained on the main looper, lets the app's receivers list it before any activity
     * change is reported.
     */
    private void installGame() {
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        game.applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
        shadowOf(app.getPackageManager()).installPackage(game);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = GAME;
        launcher.activityInfo.name = GAME + ".SGameActivity";
        launcher.activityInfo.applicationInfo = game.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advancing the clock runs the prompts' timed close and hint removal. The views returned are
     * the windows still attached after that.
     */
    private List<View> afterIdle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        return windows.getViews();
    }

    @Test
    public void promptsShowOnceAndTheirButtonSwitchesTheEnhancementOn() throws Exception {
        // With lazy loading the flag has to be set before the first getApplication call creates
        // App.
        App.isQcom = true;
        app = (App) RuntimeEnvironment.getApplication();
        windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        // This waits up to 250 × 20 ms = 5 s for App's background loading of sAppList before the
        // service is built and the game installed.
        for (int i = 0; i < 250 && AppListManager.sAppList.isEmpty(); i++) {
            Thread.sleep(20);
        }
        Robolectric.buildService(Iris3EnhanceService.class).create();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Both enhancements start off, which is the state in which the prompts offer to turn them
        // on; commit writes them before the service sees any event.
        prefs.edit().putBoolean("multimedia_enhancement", false).putBoolean("sdr_to_hdr", false).commit();
        installGame();

        // An image viewer asks the control service: the prompt closes untouched after 10 s.
        IBinder control = Robolectric.buildService(NxtvisionControlService.class).create().get().onBind(null);
        Parcel isSupported = Parcel.obtain();
        isSupported.writeInterfaceToken("com.ralsalia.iris.INEXTVISIONController");
        control.transact(6, isSupported, Parcel.obtain(), 0);
        List<View> shown = afterIdle(Duration.ZERO);
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.iris_notifi_content), text(shown.get(0), R.id.tv_content));
        assertEquals(app.getString(R.string.iris_notifi_turn_on), text(shown.get(0), R.id.bt_notification));
        // At 9900 ms the untouched prompt is still shown, and 100 ms later it is gone.
        assertEquals(1, afterIdle(Duration.ofMillis(9900)).size());
        assertEquals(0, afterIdle(Duration.ofMillis(100)).size());
        control.transact(6, isSupported, Parcel.obtain(), 0);
        // A second request shows nothing, because this prompt has already been shown once.
        assertEquals(0, afterIdle(Duration.ZERO).size());

        // First use of a game: its prompt's button switches both enhancements on.
        TctPerformanceManager.getInstance().reportActivityChange(GAME, GAME + ".SGameActivity", 0);
        View prompt = afterIdle(Duration.ZERO).get(0);
        // The click turns both preferences on, adds the hint as a second window and relabels the
        // prompt.
        prompt.findViewById(R.id.bt_notification).performClick();
        assertTrue(prefs.getBoolean("multimedia_enhancement", false) && prefs.getBoolean("sdr_to_hdr", false));
        List<View> withHint = windows.getViews();
        assertEquals(app.getString(R.string.iris_notifi_is_on), text(withHint.get(1), 0));
        assertEquals(app.getString(R.string.iris_notifi_user_canturnoff), text(prompt, R.id.tv_content));
        assertEquals(app.getString(R.string.iris_notifi_user_got_it), text(prompt, R.id.bt_notification));
        // After 2 s the hint is gone and the prompt is still there; it closes 8 s later, 10 s
        // after it first appeared.
        assertEquals(List.of(prompt), afterIdle(Duration.ofSeconds(2)));
        assertEquals(List.of(), afterIdle(Duration.ofSeconds(8)));

        // With the enhancements on, neither prompt comes back; image keeps a Secure flag.
        TctPerformanceManager.getInstance().reportActivityChange("com.tcl.android.launcher", "Launcher", 0);
        TctPerformanceManager.getInstance().reportActivityChange(GAME, GAME + ".SGameActivity", 0);
        control.transact(6, isSupported, Parcel.obtain(), 0);
        assertEquals(List.of(), afterIdle(Duration.ZERO));
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "iris_notify_type_image"));

        // Turned on twice within 2 s, a prompt leaves no hint behind.
        FloatNotification twice = new FloatNotification(app, "iris_notify_type_game");
        twice.show(app);
        afterIdle(Duration.ofSeconds(1));
        twice.show(app);
        assertEquals(1, afterIdle(Duration.ofSeconds(2)).size());
    }
}
