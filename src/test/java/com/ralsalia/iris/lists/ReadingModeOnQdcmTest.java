/*
 * On a QDCM device, taps the reading-mode action area on the main screen and follows the intent it
 * sends. The test checks that this action resolves to ReadingmodeActivity, starts that activity
 * with the same intent, and then checks that it starts another intent with the same action, which
 * nothing in this package resolves, and finishes.
 */
package com.ralsalia.iris.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.R;
import com.ralsalia.iris.readingmode.ReadingmodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The main screen's reading-mode action on a QDCM device (Irvine), whose program sends
 * android.settings.READINGMODE_SETTINGS and keeps no reading mode of its own: the reading-mode
 * screen it reaches hands the action on to the system settings, not back to itself, and closes.
 */
@RunWith(DeviceTestRunner.class)
@Device("Irvine")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReadingModeOnQdcmTest {

    @Test
    public void actionReachesTheScreenWhichHandsItToTheSystem() {
        App.isQcom = true;
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        IrisEnhanceActivity main = Robolectric.buildActivity(IrisEnhanceActivity.class).setup().get();
        // getView builds a fresh row view, and the click goes to its rel_widget area rather than
        // to the list row.
        main.findPreference("reading_mode_always_enable").getView(null, main.getListView())
                .findViewById(R.id.rel_widget).performClick();
        Intent action = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.READINGMODE_SETTINGS", action.getAction());
        // Resolving through the package manager shows that this action reaches
        // ReadingmodeActivity.
        assertEquals(ReadingmodeActivity.class.getName(), packageManager.resolveActivity(action, 0).activityInfo.name);

        // The screen is started with the exact intent the main screen sent, so it sees the same
        // action.
        ReadingmodeActivity reading = Robolectric.buildActivity(ReadingmodeActivity.class, action).setup().get();
        Intent handedOn = shadowOf(reading).getNextStartedActivity();
        assertEquals(action.getAction(), handedOn.getAction());
        // A null resolution means the handed-on intent no longer matches ReadingmodeActivity, so
        // the screen does not reopen itself.
        assertNull(packageManager.resolveActivity(handedOn, 0));
        assertTrue(reading.isFinishing());
    }
}
