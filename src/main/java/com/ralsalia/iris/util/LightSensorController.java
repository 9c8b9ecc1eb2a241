/*
 * Turns ambient light readings into a delayed on/off "light active" state and reports each change
 * to one listener. onSensorChanged never sets the state itself: it queues ON or OFF messages on
 * SensorHandler, and the handler calls setLightActive on the looper given to the constructor. The
 * gap between the two thresholds means a reading between them leaves any queued message alone.
 * setListening starts and stops sampling and owns the listening flag, while onScreenChanged only
 * re-registers or unregisters the sensor listener while that flag is set.
 */
package com.ralsalia.iris.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class LightSensorController implements SensorEventListener {

    /**
     * A reading above this queues ON, a reading below DARK_LIGHT queues OFF, and a value from 5000
     * to 10000 changes nothing.
     */
    private final static int DAY_LIGHT = 10000;// day
    private final static int DARK_LIGHT = 5000;// night
    /**
     * Message codes sent to SensorHandler; both removeMessages and hasMessages look them up by
     * this value.
     */
    private final static int ON = 1;
    private final static int OFF = 2;

    private final SensorManager sensorManager;
    private SensorHandler handler;
    private Sensor lightSensor;

    /**
     * Last reported state; it starts false, so an OFF before any ON produces no callback.
     */
    private boolean lightActive = false;
    private LightActiveListener callback;
    private boolean listening = false;
    private boolean logEnabled = false;

    public LightSensorController(Looper looper, SensorManager sensorManager) {
        handler = new SensorHandler(looper);
        this.sensorManager = sensorManager;
        lightSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }

    /**
     * Runs on the handler's looper and calls back only when the value really flips, so repeated ON
     * or OFF messages are silent.
     */
    private void setLightActive(boolean lightActive) {
        if (this.lightActive != lightActive) {
            this.lightActive = lightActive;
            if (callback != null) {
                callback.onLightActiveChanged(this.lightActive);
            }
        }
    }

    public void setCallback(LightActiveListener callback) {
        this.callback = callback;
    }

    /**
     * Repeated calls with the same value do nothing. Stopping drops a pending ON and queues OFF at
     * once, so the state ends false, but the callback comes later on the looper, after this method
     * returns.
     */
    public void setListening(boolean listening) {
        if (listening && !this.listening) {
            // sampling period in microseconds
            sensorManager.registerListener(this, lightSensor,
                2000000,
                handler);
            this.listening = true;
        } else if (!listening && this.listening) {
            handler.removeMessages(ON);
            handler.sendEmptyMessage(OFF);
            sensorManager.unregisterListener(this);
            this.listening = false;
        }
    }

    /**
     * The listening flag is not changed here, so after the screen comes back on the sensor is
     * registered again. Messages already queued before the screen goes off are still delivered.
     */
    public void onScreenChanged(boolean on) {
        if (this.listening && on) {
            Log.d("nxt@SRELightSensorEventList", "onscreenStatusChange() called with: on = [" + "registerListener" + "]");
            sensorManager
                .registerListener(this, lightSensor, 2000000, handler);
        } else if (this.listening) {
            Log.d("nxt@SRELightSensorEventList", "onscreenStatusChange() called with: on = [" + "unregisterListener" + "]");
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        // An event without values is dropped; only values[0], the light level, is read.
        if (values == null || values.length == 0) {
            return;
        }
        float value = values[0];
        if (logEnabled) {
            Log.d("nxt@SRELightSensorEventList", "onSensorChanged() called with: values = [" + value + "]");
        }
        // For example, 12000 removes any pending OFF and queues ON for 2000 ms later unless one is
        // already queued, so a run of bright readings does not keep postponing it; a reading of
        // 3000 inside those 2 seconds cancels it and queues OFF instead.
        if (value > DAY_LIGHT) {
            handler.removeMessages(OFF);
            if (!handler.hasMessages(ON)) {
                handler.sendEmptyMessageDelayed(ON, 2000);
            }
        } else if (value < DARK_LIGHT) {
            handler.removeMessages(ON);
            if (!handler.hasMessages(OFF)) {
                handler.sendEmptyMessageDelayed(OFF, 2000);
            }
        }
    }

    /**
     * Built on the constructor's looper, so setLightActive and the listener callback run on that
     * thread.
     */
    private final class SensorHandler extends Handler {

        public SensorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON:
                    setLightActive(true);
                    break;
                case OFF:
                    setLightActive(false);
                    break;
            }
        }
    }

    public interface LightActiveListener {

        void onLightActiveChanged(boolean lightActive);
    }

}
