/*
 * Boots the app in Robolectric as a chosen device and dumps what a user would see. start reads the
 * device and activity from system properties, sets App.isQcom, registers LockSettingsStandIn and
 * creates the application. It then runs every service the application started before building the
 * activity. print walks the preference tree recursively; after it, the captured log is printed and
 * the decor view is measured, laid out and drawn into a PNG under target/start.
 */
package com.ralsalia.iris;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The app as a user meets it, in its host: App is created as the device given by -Ddevice (an
 * Iris or QDCM device also sets App.isQcom), with the lock settings stand-in, and runs the service
 * it starts, then the activity given by -Dactivity opens. It prints each preference with its
 * summary and state, then the app's log, and saves a screenshot.
 * Run with: mvn -q test -Dtest=StartExample -Ddevice=Boston [-Dactivity=screencolor.ScreenColorActivity]
 */
@RunWith(DeviceTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    /**
     * Any device not listed runs with App.isQcom false.
     */
    private static final List<String> QCOM_DEVICES = Arrays.asList("Boston", "Seattle", "T1_PRO",
            "T1_LITE", "Ottawa", "Irvine", "Austin", "Miami", "Miami_Pro", "Thor_8_4G_VZW");

    @Test
    public void start() throws Exception {
        // DeviceTestRunner set Build.DEVICE before App loaded.
        String device = System.getProperty("device", "Boston");
        // The name is relative to com.ralsalia.iris, so an activity in a subpackage is given as
        // screencolor.ScreenColorActivity.
        String activityName = System.getProperty("activity", "IrisEnhanceActivity");
        App.isQcom = QCOM_DEVICES.contains(device);
        LockSettingsStandIn.register();
        Application app = RuntimeEnvironment.getApplication();
        // The host runs the services that App started, as the system would.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> service = Class.forName(started.getComponent().getClassName())
                    .asSubclass(Service.class);
            Robolectric.buildService(service, started).create().startCommand(0, 1);
        }
        Class<? extends Activity> activityClass = Class.forName("com.ralsalia.iris." + activityName)
                .asSubclass(Activity.class);
        // setup drives the activity through create, start, postCreate, resume and visible before
        // anything is printed.
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();

        System.out.println("== " + device + ": " + activityClass.getSimpleName() + " ==");
        // Preferences may sit on the activity itself or in preference fragments, and both are
        // printed. An activity with neither prints only its heading.
        if (activity instanceof PreferenceActivity) {
            print(((PreferenceActivity) activity).getPreferenceScreen(), "");
        }
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                print(((PreferenceFragment) fragment).getPreferenceScreen(), "");
            }
        }
        System.out.println("== log ==");
        // The logs come out in the order they were written, so App's start-up and the services'
        // entries come before the activity's.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }

        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 1080 by 2160 before drawing, matching
        // the bitmap's size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 2160);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2160, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The file is named after the device and
        // the activity, so each pair overwrites only its own earlier screenshot.
        File file = new File("target/start/" + device + "-" + activityClass.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath() + " ==");
    }

    /**
     * Prints one line per preference: the title, then " | " and the summary if there is one, [on]
     * or [off] for two-state preferences, (disabled) when disabled, then the key in angle
     * brackets. Children follow, indented two more spaces per level; a checked switch titled Foo
     * with key k prints "Foo [on]  <k>".
     */
    private static void print(Preference preference, String indent) {
        // A screen to which no preferences were added is null and prints nothing.
        if (preference == null) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(preference.getTitle());
        if (preference.getSummary() != null) {
            line.append(" | ").append(preference.getSummary());
        }
        if (preference instanceof TwoStatePreference) {
            line.append(((TwoStatePreference) preference).isChecked() ? " [on]" : " [off]");
        }
        if (!preference.isEnabled()) {
            line.append(" (disabled)");
        }
        System.out.println(line + "  <" + preference.getKey() + ">");
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                print(group.getPreference(i), indent + "  ");
            }
        }
    }
}
