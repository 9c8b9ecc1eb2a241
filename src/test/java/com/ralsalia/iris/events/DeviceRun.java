/*
 * Shared helpers for device-level adaptive colour temperature tests, used in a fixed order.
 * startWithAdaptiveLight sets up App, the sensor and the service, and returns the shadow sensor
 * manager. read feeds readings through that manager on a chosen looper while advancing the fake
 * clock. sent then rebuilds the configuration commands from a log tag as "type=params" strings
 * that tests can compare.
 */
package com.ralsalia.iris.events;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.ralsalia.iris.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What a device run needs: sensor readings as the hardware sends them and the commands a HAL
 * stand-in logged.
 */
final class DeviceRun {
    /**
     * Only static helpers; the class is never instantiated.
     */
    private DeviceRun() {
    }

    /**
     * Starts App as the test's Qualcomm device with a light sensor, builds its enhancement service
     * and switches adaptive_light on, as the user would in the screen colour settings.
     */
    static ShadowSensorManager startWithAdaptiveLight(Class<? extends Service> service, Sensor light) {
        // With lazy loading the flag must be set before the first getApplication call creates App.
        App.isQcom = true;
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // The sensor is added before the service is built, so it already exists when the service
        // looks for it.
        sensors.addSensor(light);
        Robolectric.buildService(service).create();
        // commit writes synchronously, so the preference is on before the caller sends its first
        // reading.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("adaptive_light", true).commit();
        return sensors;
    }

    /**
     * Sends the reading count times, 250 ms apart, on the given looper; events carry their
     * elapsed-realtime nanoseconds as on the device.
     */
    static void read(ShadowSensorManager sensors, Sensor sensor, Looper looper, float[] values, int count) {
        for (int i = 0; i < count; i++) {
            // The event is built when the posted task runs, so its timestamp is the
            // elapsed-realtime value after the clock has advanced for this step.
            new Handler(looper).post(() -> sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build()));
            // Advancing the main looper moves the shared fake clock by 250 ms, and idling the
            // given looper then delivers the event. This order keeps events 250 ms apart in both
            // timestamp and uptime.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            shadowOf(looper).idle();
        }
    }

    /** The logged commands as "type=params" (for example "35=7350"), oldest first. */
    static List<String> sent(String tag) {
        List<String> commands = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only messages that start with one of the two prefixes followed by " type = " count
            // as commands.
            if (item.msg.matches("(irisConfigureSet|configure) type = .*")) {
                // "configure type = 35 params = [7350]" becomes "35=7350". The lazy group stops at
                // the first closing bracket.
                commands.add(item.msg.replaceAll(".* type = (\\d+) params = \\[(.*?)\\].*", "$1=$2"));
            }
        }
        return commands;
    }
}
