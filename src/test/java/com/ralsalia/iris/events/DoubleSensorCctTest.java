/*
 * Runs adaptive colour temperature on an Iris6 "Ottawa" profile with the double light sensor
 * property forced on, so the controller factory picks AutomaticCctController2. After the service
 * starts, the test waits for that controller's own thread to register listeners. It then sends
 * front readings and reads the commands logged under "IrisHalIris6". Nothing may change before
 * readings have held for 2 s, after which the ramp starts at 7350 and settles near 6450.
 */
package com.ralsalia.iris.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.hardware.Sensor;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.Iris6EnhanceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/**
 * Adaptive colour temperature on an Iris6 device with two colour sensors: the factory hands the
 * controller to AutomaticCctController2, whose front readings move the temperature once they
 * have held for 2 s of uptime.
 */
@RunWith(DeviceTestRunner.class)
@Device("Ottawa")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DoubleSensorCctTest {
    private final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    private ShadowSensorManager sensors;

    private List<String> read(int count) {
        ShadowLog.clear();
        // lux 100 grades the front sample reliable; values[7] is its colour temperature.
        DeviceRun.read(sensors, light, ((App) RuntimeEnvironment.getApplication()).getBackgroundLooper(),
                new float[]{100, 0, 0, 0, 0, 0, 0, 4000}, count);
        return DeviceRun.sent("IrisHalIris6");
    }

    @Test
    public void frontReadingsHeldTwoSecondsMoveTheTemperature() throws Exception {
        // The property is set before the service is built, because the factory reads it when it
        // chooses the controller.
        ShadowSystemProperties.override("ro.config.double_lightsensor", "true");
        sensors = DeviceRun.startWithAdaptiveLight(Iris6EnhanceService.class, light);
        // The controller's own work thread registers the sensors.
        for (int i = 0; i < 100 && sensors.getListeners().isEmpty(); i++) {
            Thread.sleep(20);
        }

        // Seven readings cover 1500 ms of uptime, which is short of 2 s, so no command is sent.
        assertEquals(List.of(), read(7));
        List<String> ramp = read(12);
        assertFalse(ramp.isEmpty());
        assertEquals("35=7350", ramp.get(0));
        int last = Integer.parseInt(ramp.get(ramp.size() - 1).substring(3));
        // 4600 + half of the 2 s average of the default 3000 and then 4000.
        assertEquals(6450, last, 150);
    }
}
