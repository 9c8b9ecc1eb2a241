/*
 * Runs adaptive colour temperature end to end on an Iris3 "Boston" profile. DeviceRun starts the
 * service with a light sensor and turns on adaptive_light, then feeds readings on App's background
 * looper. Each run clears the log and collects only the type 35 values from the "IrisHalIris3"
 * log, in order. The readings move the temperature from the current value to 4600 + ambient / 2,
 * clamped, step by step, and turning the preference off ends both the sensor listener and the
 * commands.
 */
package com.ralsalia.iris.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.preference.PreferenceManager;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.Iris3EnhanceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptive colour temperature on an Iris3 device: with adaptive_light on, light readings become
 * ramped colour-temperature commands (35) to the HAL stand-in; with it off, none.
 */
@RunWith(DeviceTestRunner.class)
@Device("Boston")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdaptiveCctTest {
    /**
     * The same sensor object is added to the sensor manager and used in every event, so listeners
     * registered for it receive them.
     */
    private final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    private ShadowSensorManager sensors;

    /** Readings every 250 ms on the background looper, the sensor handler's thread. */
    private List<Integer> read(float ambientCct, int count) {
        // Clearing first keeps commands from earlier runs out of this run's list.
        ShadowLog.clear();
        // Only index 7, the ambient colour temperature, is set; the other seven values stay 0.
        float[] values = new float[8];
        values[7] = ambientCct;
        DeviceRun.read(sensors, light, ((App) RuntimeEnvironment.getApplication()).getBackgroundLooper(), values, count);
        List<Integer> temperatures = new ArrayList<>();
        for (String command : DeviceRun.sent("IrisHalIris3")) {
            if (command.startsWith("35=")) {
                // Drops the "35=" prefix, so "35=7350" becomes 7350.
                temperatures.add(Integer.valueOf(command.substring(3)));
            }
        }
        return temperatures;
    }

    @Test
    public void lightReadingsRampTheScreenTemperatureUntilAdaptiveLightIsOff() {
        sensors = DeviceRun.startWithAdaptiveLight(Iris3EnhanceService.class, light);

        // Warm (dark) light: 4600 + 3000 / 2, ramped down from the current 7350.
        List<Integer> dark = read(3000, 24);
        // The ramp starts from the current 7350 and moves down, one step per command, to 4600 +
        // 1500 = 6100.
        assertEquals(7350, (int) dark.get(0));
        assertTrue(dark.toString(), dark.size() > 20);
        for (int i = 1; i < dark.size(); i++) {
            assertTrue(dark.toString(), dark.get(i) <= dark.get(i - 1));
        }
        assertEquals(6100, (int) dark.get(dark.size() - 1));
        // Daylight (bright): 4600 + 8000 / 2, clamped to 8400.
        List<Integer> bright = read(8000, 24);
        // The second run starts where the first one stopped. Its target, 4600 + 4000 = 8600, is
        // above the maximum, so it ends at 8400.
        assertEquals(6100, (int) bright.get(0));
        assertEquals(8400, (int) bright.get(bright.size() - 1));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("adaptive_light", false).commit();
        // Turning adaptive_light off has to unregister the light listener. The run after that must
        // produce no type 35 commands at all.
        assertTrue(sensors.getListeners().isEmpty());
        assertEquals(List.of(), read(3000, 24));
    }
}
