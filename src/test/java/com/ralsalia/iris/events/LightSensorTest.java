/*
 * Checks the light-sensor band and its 2 s hold, once through QdcmEnhanceService and once on a
 * bare LightSensorController. The read helper posts one light sample to the chosen looper and
 * drains it, advances the clock by the given time, then drains that looper again so timers set by
 * the sample can fire. The hbm helper collects and then clears the enterHBMMode lines logged under
 * IrisExt. The first test therefore observes the state switch through the log, and the second
 * observes it through the controller's callback.
 */
package com.ralsalia.iris.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.QdcmEnhanceService;
import com.ralsalia.iris.util.LightSensorController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * LightSensorController: lux above 10000 or below 5000, held 2 s, switches its state; on a QDCM
 * device that state is the panel's high-brightness mode.
 */
@RunWith(DeviceTestRunner.class)
@Device("Irvine")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LightSensorTest {
    /**
     * One sensor object is used both to register the sensor and to build every event, so the
     * events reach listeners of this sensor.
     */
    private final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    private ShadowSensorManager sensors;

    /** Sends one reading on the given looper, then lets the given time pass. */
    private void read(Looper looper, float lux, int thenMillis) {
        // Posting rather than calling directly delivers the event on the given looper's queue,
        // which the next line drains.
        new Handler(looper).post(() -> sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{lux}).build()));
        shadowOf(looper).idle();
        // Advancing the main looper's clock moves time forward for the background looper as well,
        // but that looper's delayed messages run only when it is drained again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(thenMillis));
        shadowOf(looper).idle();
    }

    private List<String> hbm() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IrisExt")) {
            if (item.msg.startsWith("enterHBMMode")) {
                calls.add(item.msg);
            }
        }
        // Clearing here makes each call return only the switches made since the previous call.
        ShadowLog.clear();
        return calls;
    }

    @Test
    public void brightAndDarkReadingsSwitchHighBrightnessModeOnQdcm() {
        // The device has its light sensor before the app starts.
        new ShadowSensorManager().addSensor(light);
        App.isQcom = true;
        App app = (App) RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Sunlight display is on from the first start, so the service starts listening.
        Robolectric.buildService(QdcmEnhanceService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();

        Looper looper = app.getBackgroundLooper();
        // The first 20000 reading starts the 2 s hold and the second, 1500 ms later, does not
        // restart it. The switch therefore comes at 2000 ms and is logged exactly once in the 3000
        // ms that pass.
        read(looper, 20000, 1500);
        read(looper, 20000, 1500);
        assertEquals(List.of("enterHBMMode false -> true"), hbm());
        // 3000 is below 5000 and is held for 2500 ms, more than the 2 s needed, so the state
        // switches back.
        read(looper, 3000, 2500);
        assertEquals(List.of("enterHBMMode true -> false"), hbm());
    }

    @Test
    public void readingsMustHoldTwoSecondsBeyondTheBand() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(sensorManager);
        List<Boolean> heard = new ArrayList<>();
        // The controller runs on the main looper here, so read drains and times the same looper
        // that holds the controller's timers.
        LightSensorController controller = new LightSensorController(Looper.getMainLooper(), sensorManager);
        controller.setCallback(heard::add);
        controller.setListening(true);
        Looper main = Looper.getMainLooper();

        // 7000 lies inside the 5000 to 10000 band, so it starts no timer.
        read(main, 7000, 3000);
        // A dark reading within 2 s cancels the bright one.
        read(main, 20000, 1000);
        // This dark reading comes 1000 ms after the bright one, so the bright one's 2 s never
        // completes, and 3000 ms of in-band readings afterwards still yield nothing.
        read(main, 3000, 500);
        read(main, 7000, 3000);
        assertEquals(List.of(), heard);
        // A second bright reading does not restart the 2 s; in-band readings keep the state.
        read(main, 20000, 1500);
        // The bright hold began 1500 ms earlier, so the 500 ms wait crosses the 2 s mark and the
        // callback receives true.
        read(main, 20000, 500);
        assertEquals(List.of(true), heard);
        read(main, 7000, 3000);
        assertEquals(List.of(true), heard);
        // Stopping leaves the state inactive.
        controller.setListening(false);
        // Draining before the assertion lets a posted false callback land as well.
        shadowOf(main).idle();
        assertEquals(List.of(true, false), heard);
    }
}
