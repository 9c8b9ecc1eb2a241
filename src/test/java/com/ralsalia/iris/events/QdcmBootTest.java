/*
 * Reproduces a start in which BootReceiver runs before QdcmEnhanceService is created, so the
 * program is initialised twice. It then checks that turning sunlight_display off leaves no light
 * listener that reacts, and that a power-save change produces exactly one setCablEnable line. The
 * logged helper counts IrisExt log lines that begin with a given prefix; a duplicate sensor
 * listener or broadcast receiver would raise these counts.
 */
package com.ralsalia.iris.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.QdcmEnhanceService;
import com.ralsalia.iris.util.BootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * On a QDCM device App starts and BOOT_COMPLETED follows before the colour service connects, which
 * initialises the program again: the light sensor and receivers of the first start stay the only
 * ones.
 */
@RunWith(DeviceTestRunner.class)
@Device("Irvine")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QdcmBootTest {

    /**
     * The count does not clear the log, so callers clear it before the step they measure.
     */
    private static long logged(String prefix) {
        return ShadowLog.getLogsForTag("IrisExt").stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    @Test
    public void sunlightOffAndPowerSaveReachOneSensorAndReceiverAfterBoot() {
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        new ShadowSensorManager().addSensor(light);
        App.isQcom = true;
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Boot completes before the colour service has answered the start's connection.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Robolectric.buildService(QdcmEnhanceService.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        // commit makes the change visible at once, and the idle that follows runs the work the
        // change listener posts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sunlight_display", false).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing here means only the bright reading's output is counted.
        ShadowLog.clear();
        // A bright reading on the background looper; any light listener still active from either
        // initialisation would log enterHBMMode.
        DeviceRun.read(sensors, light, app.getBackgroundLooper(), new float[]{20000}, 16);
        assertEquals("bright light after sunlight display off", 0, logged("enterHBMMode"));

        // The power-save flag is set before the broadcast, so whatever receives the broadcast
        // reads it as on.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one, not at least one: a receiver registered by each initialisation would log
        // two lines.
        assertEquals(1, logged("setCablEnable"));
    }
}
