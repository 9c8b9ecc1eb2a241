/*
 * Runs the app's broadcast receivers end to end on the "Boston" device profile by sending each
 * broadcast through the Application and draining the main looper before asserting. Boot and
 * switch-user are checked by ProgramManager handing out a different host controller object after
 * each one. Package-added and package-removed are checked through AppListManager's lists and
 * sLauncherList, and only after App's background list loading has finished. Every step shares the
 * same singletons, so each assertion depends on the steps before it.
 */
package com.ralsalia.iris.entry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.program.EnhanceHostController;
import com.ralsalia.iris.program.ProgramManager;
import com.ralsalia.iris.util.AppListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The boot, switch-user, package-added and package-removed broadcasts reach the receivers App and the manifest
 * register, on an Iris3 device.
 */
@RunWith(DeviceTestRunner.class)
@Device("Boston")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReceiverEntryTest {

    /**
     * sendBroadcast only queues delivery; idling the main looper runs the receivers now, so the
     * caller's next assertion sees their effect.
     */
    private static void broadcast(Application app, Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastsInitialiseProgramAgainAndListAnAppInstalledLater() throws Exception {
        // With lazy loading on, the application is created on the first getApplication call, so
        // the flag has to be set before the next line.
        App.isQcom = true;
        Application app = RuntimeEnvironment.getApplication();

        // The host is compared by identity: a broadcast passes only if it replaces the object, not
        // if it just changes the object's state.
        EnhanceHostController first = ProgramManager.getInstance().getHost();
        broadcast(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        EnhanceHostController afterBoot = ProgramManager.getInstance().getHost();
        assertNotSame(first, afterBoot);
        broadcast(app, new Intent("com.ralsalia.iris.switch_user"));
        assertNotSame(afterBoot, ProgramManager.getInstance().getHost());

        // App.onCreate loads the lists on its own thread; the last list it fills marks the end.
        while (AppListManager.getInstance().videoNotificationBlacklist.isEmpty()) {
            Thread.sleep(10);
        }
        String pkg = "com.example.game";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
        viewer.addCategory(Intent.CATEGORY_DEFAULT);
        viewer.addDataType("image/*");
        packages.addIntentFilterForActivity(main, viewer);
        AppListManager lists = AppListManager.getInstance();
        // This precondition proves that the package-added receiver, and not the install itself,
        // puts the package in the list.
        assertFalse(lists.isAppInList(pkg, "game"));

        broadcast(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        assertTrue(lists.isAppInList(pkg, "game"));
        assertTrue(lists.isAppInList(pkg, "image/*"));
        assertTrue(AppListManager.sLauncherList.contains(pkg));

        // The package manager forgets the package before the broadcast, in the same order as on a
        // device, so the receiver cannot find it there any more.
        packages.removeActivity(main);
        packages.removePackage(pkg);
        broadcast(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        assertFalse(lists.isAppInList(pkg, "game"));
        assertFalse(AppListManager.sLauncherList.contains(pkg));
    }
}
