/*
 * Base for controllers that derive a colour temperature from ambient light: subclasses implement
 * start and stop and report values through CctListener, while this class holds the shared status
 * they read and write. Every getter and setter synchronizes on one lock object, which subclasses
 * also hold around multi-step work, so flags such as active, ready and stopped are read
 * consistently across threads. The sensor manager comes from the application context at
 * construction and stays null when that context is missing.
 */
package com.ralsalia.iris.ambient;

import android.content.Context;
import android.hardware.SensorManager;

import com.ralsalia.iris.App;

public abstract class AmbientCctController {
    protected CctListener listener;
    /**
     * Monitor for every accessor below; Java monitors are reentrant, so a subclass already holding
     * it can still call these accessors.
     */
    protected Object lock;
    protected SensorManager sensorManager;
    private float cct;
    private boolean ready;
    private boolean active;
    private int state;
    private boolean stopped;
    private boolean manualOverride;

    public abstract void start();
    public abstract void stop();

    public AmbientCctController(CctListener cctListener) {
        Context context = App.getAppContext();
        if (context != null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        listener = cctListener;
        // -1 is below any value a subclass computes, so comparing against it treats the first
        // result as a change.
        cct = -1f;
        active = false;
        lock = new Object();
    }

    public int getState() {
        synchronized (lock) {
            return state;
        }
    }

    public void setCct(float value) {
        synchronized (lock) {
            cct = value;
        }
    }

    public void setState(int value) {
        synchronized (lock) {
            state = value;
        }
    }

    public void setStopped(boolean value) {
        synchronized (lock) {
            stopped = value;
        }
    }

    public float getCct() {
        synchronized (lock) {
            return cct;
        }
    }

    public void setActive(boolean value) {
        synchronized (lock) {
            active = value;
        }
    }

    public void setReady(boolean value) {
        synchronized (lock) {
            ready = value;
        }
    }


    public boolean getStopped() {
        synchronized (lock) {
            return stopped;
        }
    }
    public void setManualOverride(boolean value) {
        synchronized (lock) {
            manualOverride = value;
        }
    }

    public boolean getActive() {
        synchronized (lock) {
            return active;
        }
    }

    public boolean getReady() {
        synchronized (lock) {
            return ready;
        }
    }
    public boolean getManualOverride() {
        synchronized (lock) {
            return manualOverride;
        }
    }

    public interface CctListener {
        void onCctChanged(float value);
    }
}
