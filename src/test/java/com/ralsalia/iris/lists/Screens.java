/*
 * Helpers that act as a user would on the app-list screens. installLauncherApp registers a package
 * with one main activity and a launcher filter, so launcher queries find it. layOut drains the
 * main looper and lays the window out at a fixed phone size; pressCheckBox relies on that layout
 * to find row views. keepOneOfTwo combines pressCheckBox with a finished chooser to return a
 * result to its caller, and shownApps reads the packages from the adapter rather than from the
 * views.
 */
package com.ralsalia.iris.lists;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralsalia.iris.App;
import com.ralsalia.iris.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user does on the app-list screens: apps installed on the host, taps on preferences and
 * on the check boxes of the app lists.
 */
final class Screens {
    /**
     * Static helpers only, so no instances are made.
     */
    private Screens() {
    }

    /** Installs a package with one launcher activity labelled label. */
    static void installLauncherApp(String pkg, String label) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives the app a label without any string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        ActivityInfo main = new ActivityInfo();
        main.packageName = pkg;
        main.name = pkg + ".Main";
        main.applicationInfo = info.applicationInfo;
        shadowOf(pm).installPackage(info);
        // Installing the package alone does not list its activity; the activity and the
        // MAIN/LAUNCHER filter below make it appear in launcher queries.
        shadowOf(pm).addOrUpdateActivity(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(new ComponentName(pkg, main.name), filter);
    }

    /** Runs pending main-thread work and lays the window out on a phone-sized screen. */
    static View layOut(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // Measuring at exactly 1080 by 2160 makes the ListView create its row views; without a
        // layout getChildCount would be 0.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 2160);
        return decor;
    }

    /** Taps a preference shown in list, as a user taps its row. */
    static void tap(ListView list, Preference preference) {
        // Preferences are matched by identity against every adapter position, not only the visible
        // rows.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) {
                // A null view is passed, so the click goes through the list's item-click path
                // alone.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails with the key when the preference is not in the list, for example because it is
        // hidden on this device.
        throw new AssertionError(preference.getKey() + " is not shown");
    }

    /** Presses the check box on the row of pkg in the window's app list. */
    static void pressCheckBox(Activity activity, String pkg) {
        // Laying out again before each press keeps the child views in step with the adapter after
        // earlier clicks.
        ListView apps = layOut(activity).findViewById(R.id.iris_apps_list);
        for (int i = 0; i < apps.getChildCount(); i++) {
            // Child i corresponds to adapter position getFirstVisiblePosition() plus i, so only
            // rows currently on screen can be found.
            App.ResolveEntry entry = (App.ResolveEntry) apps.getItemAtPosition(apps.getFirstVisiblePosition() + i);
            if (pkg.equals(entry.getResolveInfo().activityInfo.packageName)) {
                // The check box is taken as the third child of the row layout.
                CheckBox box = (CheckBox) ((ViewGroup) apps.getChildAt(i)).getChildAt(2);
                // The box is held in the pressed state during the click, as a touch would, and
                // released afterwards.
                box.setPressed(true);
                box.performClick();
                box.setPressed(false);
                return;
            }
        }
        throw new AssertionError(pkg + " is not shown");
    }

    /**
     * In the chooser started by caller, checks kept and dropped, unchecks dropped, and goes back
     * to caller with the chooser's result.
     */
    static void keepOneOfTwo(Activity caller, Intent started, Activity chooser, String kept, String dropped) {
        pressCheckBox(chooser, kept);
        pressCheckBox(chooser, dropped);
        // Pressing dropped twice checks it and then unchecks it, so in the end only kept is
        // checked.
        pressCheckBox(chooser, dropped);
        chooser.finish();
        // finish and the idle let the chooser set and settle its result before the code is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The result goes to caller with the intent it started and null data, as a returning
        // activity would deliver it.
        shadowOf(caller).receiveResult(started, shadowOf(chooser).getResultCode(), null);
    }

    /** Packages on the rows of the given app list, in order. */
    static List<String> shownApps(ListView apps) {
        List<String> packages = new ArrayList<>();
        // Reads the adapter, not the child views, so rows that are off screen are counted too.
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            packages.add(((App.ResolveEntry) apps.getAdapter().getItem(i)).getResolveInfo().activityInfo.packageName);
        }
        return packages;
    }
}
