/*
 * Covers the reading-mode screen on a Boston device, reached through the main screen's action
 * area. The @Before method sets isQcom before the application is fetched and installs three
 * launcher apps. openFromMainScreen checks that the action names ReadingmodeActivity explicitly
 * and then builds that screen with the same intent. One test runs the add-apps chooser and checks
 * the stored setting; the other checks that the switches follow system settings on resume and
 * while resumed, and that they open the matching system pages.
 */
package com.ralsalia.iris.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.widget.ListView;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.R;
import com.ralsalia.iris.readingmode.ReadingModeChooseActivity;
import com.ralsalia.iris.readingmode.ReadingmodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/**
 * The reading-mode screen on an Iris device (Boston), opened from the main screen's reading-mode
 * action area, with three launcher apps installed.
 */
@RunWith(DeviceTestRunner.class)
@Device("Boston")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReadingModeScreenTest {
    private ContentResolver resolver;

    @Before
    public void startAsBoston() throws Exception {
        App.isQcom = true;
        // Fetching the application here is what creates App, so isQcom must already be set on the
        // line above.
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Screens.installLauncherApp("com.example.books", "Books");
        Screens.installLauncherApp("com.example.news", "News");
        Screens.installLauncherApp("com.example.mail", "Mail");
    }

    private ActivityController<ReadingmodeActivity> openFromMainScreen() {
        IrisEnhanceActivity main = Robolectric.buildActivity(IrisEnhanceActivity.class).setup().get();
        main.findPreference("reading_mode_always_enable").getView(null, main.getListView())
                .findViewById(R.id.rel_widget).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadingmodeActivity.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume, so the returned controller holds a resumed screen.
        return Robolectric.buildActivity(ReadingmodeActivity.class, started).setup();
    }

    @Test
    public void chooserStoresTheCheckedAppAndTheListShowsIt() {
        ActivityController<ReadingmodeActivity> screen = openFromMainScreen();
        ReadingmodeActivity reading = screen.get();
        ListView managed = Screens.layOut(reading).findViewById(R.id.iris_apps_list);
        Screens.tap(reading.getListView(), reading.findPreference("reading_mode_add_apps"));
        ShadowActivity.IntentForResult add = shadowOf(reading).getNextStartedActivityForResult();
        // Pausing and stopping the screen while the chooser is open matches how a device would
        // leave the screen covered.
        screen.pause().stop();

        ReadingModeChooseActivity chooser = Robolectric.buildActivity(ReadingModeChooseActivity.class, add.intent).setup().get();
        Screens.keepOneOfTwo(reading, add.intent, chooser, "com.example.books", "com.example.news");
        assertEquals("com.example.books", Settings.Secure.getString(resolver, "iris_readingmode"));
        assertEquals(Collections.singletonList("com.example.books"), Screens.shownApps(managed));
        // No line may have been logged under IrisAppsPreference during this flow.
        assertTrue(ShadowLog.getLogsForTag("IrisAppsPreference").isEmpty());
    }

    @Test
    public void switchesFollowTheSystemAndOpenItsPages() {
        ActivityController<ReadingmodeActivity> screen = openFromMainScreen();
        ReadingmodeActivity reading = screen.get();
        SwitchPreference pinned = (SwitchPreference) reading.findPreference("reading_mode_always_enable");
        SwitchPreference dnd = (SwitchPreference) reading.findPreference("do_not_disturb");
        SwitchPreference less = (SwitchPreference) reading.findPreference("less_disturb");
        Screens.layOut(reading);
        Screens.tap(reading.getListView(), pinned);
        // Tapping the row writes the new value to the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(reading).getBoolean("reading_mode_always_enable", false));

        screen.pause().stop();
        Settings.Global.putInt(resolver, "zen_mode", Settings.Global.ZEN_MODE_IMPORTANT_INTERRUPTIONS);
        Settings.System.putInt(resolver, "TCL_LESS_DIDTUTBING_MODE", 0);
        // The settings were changed while the screen was stopped, and the switches pick them up on
        // resume: ZEN_MODE_IMPORTANT_INTERRUPTIONS checks do_not_disturb, and 0 leaves
        // less_disturb unchecked.
        screen.restart().start().resume();
        assertTrue(dnd.isChecked());
        assertFalse(less.isChecked());
        Settings.Global.putInt(resolver, "zen_mode", Settings.Global.ZEN_MODE_OFF);
        // While the screen is resumed, a zen_mode change reaches the switch through an observer
        // once the main looper is drained, with no restart.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dnd.isChecked());

        dnd.getView(null, reading.getListView()).findViewById(R.id.rel_widget).performClick();
        assertEquals(Settings.ACTION_ZEN_MODE_SETTINGS, shadowOf(reading).getNextStartedActivity().getAction());
        // The less-disturb area opens settings with a fragment extra, while do-not-disturb uses
        // the zen-mode settings action instead.
        less.getView(null, reading.getListView()).findViewById(R.id.rel_widget).performClick();
        assertEquals("com.ralsalia.notification.TctLessDisturbingSettings",
                shadowOf(reading).getNextStartedActivity().getStringExtra(":settings:show_fragment"));
    }
}
