/*
 * Drives feature-change events through the IrisHal service on a Boston device and checks the
 * command strings that DeviceRun.sent returns for the tag IrisHalIris3. The send helper clears the
 * log, fires one event, drains the app's background looper and then reads the commands, so each
 * assertion sees only that event's output. Before any event, the test creates Iris3EnhanceService,
 * turns sdr_to_hdr on and sets the foreground activity through TctPerformanceManager, because
 * whether types 1 and 2 act depends on which app is in front.
 */
package com.ralsalia.iris.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.Iris3EnhanceService;
import com.ralsalia.iris.util.AppListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tct.performance.TctPerformanceManager;
import vendor.display.hardware.iris.hal.IIris;
import vendor.display.hardware.iris.hal.IrisHal;

/**
 * Native HAL events on an Iris3 device: the HAL stand-in's registered callback reaches the scene
 * dispatcher and the P3 helper on the background looper, and they send their commands.
 */
@RunWith(DeviceTestRunner.class)
@Device("Boston")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HalEventTest {
    /**
     * Set at the start of the test; send reads its background looper, so send must not run before
     * this is assigned.
     */
    private App app;

    private List<String> send(int type, int value) throws Exception {
        // Clearing first keeps commands from earlier events out of the list this call returns.
        ShadowLog.clear();
        ((IrisHal) IIris.getService()).sendFeatureChanged(type, new ArrayList<>(Collections.singletonList(value)));
        // The event is handled on the background looper, so without this drain the returned list
        // would still be empty.
        shadowOf(app.getBackgroundLooper()).idle();
        return DeviceRun.sent("IrisHalIris3");
    }

    @Test
    public void halEventsSwitchHdrEnhancementAndColourMode() throws Exception {
        // Set before getApplication, which with lazy loading is the call that creates App.
        App.isQcom = true;
        app = (App) RuntimeEnvironment.getApplication();
        Robolectric.buildService(Iris3EnhanceService.class).create();
        // commit writes the preference at once, so it is in place before the first event arrives.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sdr_to_hdr", true).commit();

        // Types 1 and 2 act only for an app of the launch list in front, once App has loaded it:
        // chrome is not installed, the launcher is always listed.
        while (AppListManager.getInstance().videoNotificationBlacklist.isEmpty()) {
            // The list is filled on another thread; this loop has no time limit and waits until at
            // least one entry exists.
            Thread.sleep(10);
        }
        // The activity change is also handled on the background looper, so the drain on the next
        // line must come before an event is sent.
        TctPerformanceManager.getInstance().reportActivityChange("com.android.chrome", "com.android.chrome.Main", 0);
        shadowOf(app.getBackgroundLooper()).idle();
        assertEquals(Collections.emptyList(), send(90, 1));

        TctPerformanceManager.getInstance().reportActivityChange("com.tcl.android.launcher", "com.tcl.android.launcher.Launcher", 0);
        shadowOf(app.getBackgroundLooper()).idle();
        // 1: SDR-to-HDR enforced.
        List<String> enforce = send(90, 1);
        assertEquals("90=3", enforce.get(0));
        // Only presence is checked for these two commands, so their order after the leading 90=3
        // may change.
        assertTrue(enforce.toString(), enforce.contains("41=1") && enforce.contains("42=2"));
        // 2: HDR s-curve enhancement, with Boston's own 39 and 37 values.
        assertEquals(List.of("39=1", "258=65537", "49=800", "42=2", "37=1", "0=2"), send(90, 2));
        // 0: the enforcement this dispatcher started is closed, and the enhancement switched off.
        List<String> close = send(90, 0);
        assertEquals("90=3", close.get(0));
        // An index above 0 requires these three commands in this exact order, with at least one
        // command before them, such as 90=3 at index 0.
        assertTrue(close.toString(), Collections.indexOfSubList(close, List.of("42=0", "37=0", "0=0")) > 0);

        // 264 with code 9: the P3 default, sRGB on this LCD colour set.
        assertTrue(send(264, 9).containsAll(List.of("48=6500", "39=1", "40=1")));
    }
}
