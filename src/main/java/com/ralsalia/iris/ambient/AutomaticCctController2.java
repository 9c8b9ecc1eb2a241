/*
 * Estimates ambient color temperature from the front light sensor, a vendor back color sensor and
 * the gravity sensor, and feeds one cct value per front reading to an AutomaticCctController.
 * start() launches a WorkThread that builds its own looper and handler, primes the controller,
 * registers a SensorListener on that handler and then raises workReady; start() polls for that
 * flag for about 200 ms. On each front event the listener grades the reliability of each sample,
 * picks a lens facing, lets a streak filter choose the sample, and passes that sample's cct on.
 * stop() quits the looper, and the thread then unregisters its listener.
 */
package com.ralsalia.iris.ambient;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.ralsalia.iris.App;
import com.ralsalia.iris.R;
import com.ralsalia.iris.util.IrisCommandManager;

/**
 * AutomaticCctController2 implements CCT estimation from color sensor data.
 */
public class AutomaticCctController2 extends AmbientCctController{

  private static final String TAG = "AutomaticCctControllerV2";

  // vendor sensor type of the back color sensor.
  private static final int SENSOR_TYPE_BACK_LUX = 33171100;

  /**
   * Immutable reading from the front or back color sensor; timestamp is the event time in
   * nanoseconds, which updateReliability checks against a 100 ms window.
   */
  private class ColorSample {
    final float x;
    final float y;
    final float z;
    final float cct;
    final float lux;
    final long timestamp;

    public ColorSample(float x, float y, float z, float cct, float lux, long timestamp) {
      this.x = x;
      this.y = y;
      this.z = z;
      this.cct = cct;
      this.lux = lux;
      this.timestamp = timestamp;
    }
  }

  /**
   * Holds only the z component of gravity, which is judged by its absolute value against
   * GRAVITY_THRESHOLD.
   */
  private class GravitySample {
    final float gravity;
    final long timestamp;

    public GravitySample(float gravity, long timestamp) {
      this.gravity = gravity;
      this.timestamp = timestamp;
    }
  }

  /**
   * Says which sensor's sample to trust; NA leaves the previously selected sample in place.
   */
  public enum LensFacing {
    FRONT,
    BACK,
    NA
  }

  /**
   * Grade of a sample; back and gravity samples are only ever graded RELIABLE or ZERO, while front
   * samples can take all three grades.
   */
  public enum Reliability {
    ZERO,
    NOT_RELIABLE,
    RELIABLE,
  }

  /**
   * Written by the work thread in run() and read by stop() to end that thread's loop.
   */
  private Looper workLooper;
  private WorkHandler workHandler;
  private SensorListener sensorListener;
  private WorkThread workThread;
  /**
   * Receives the chosen cct values; it stays null when the constructor finds no sensorManager, and
   * start() then gives up at once.
   */
  private AutomaticCctController cctController;

  private int sensorRate;    // SensorManager.SENSOR_DELAY_NORMAL
  private volatile boolean workReady;    // it is true once the work thread has registered the sensors.
  /**
   * Written before workReady in run(), so once start() reads workReady as true this value is
   * visible too.
   */
  private volatile boolean sensorRegistered;

  /**
   * Adds nothing to Handler; it exists so sensor callbacks are delivered on the work thread's
   * looper.
   */
  private class WorkHandler extends Handler {

  }

  private class WorkThread extends Thread {
    @Override
    public void run() {
      Looper.prepare();
      workLooper = Looper.myLooper();
      // Created after Looper.prepare(), so the no-argument Handler binds to this thread's looper.
      workHandler = new WorkHandler();

      // Reads the active color mode, then resets the controller to its default cct and applies the
      // state for that mode.
      int startColorMode = IrisCommandManager.getInstance().getCurrentColorModeIndex();
      cctController.initDefaultCct();
      setState(startColorMode);
      // Registration uses workHandler, so onSensorChanged runs on this thread, and the listener's
      // fields are touched only from here.
      sensorRegistered = registerSensors();
      // A later start() replaces the field; this thread unregisters only its own listener.
      SensorListener registered = sensorListener;
      workReady = true;

      // Blocks until stop() calls workLooper.quit(); only then is this thread's own listener
      // unregistered and the thread ends.
      Looper.loop();
      sensorManager.unregisterListener(registered);
    }
  }

  /**
   * Keeps the latest front, back and gravity samples and turns each front reading into one cct for
   * the controller.
   */
  private class SensorListener implements SensorEventListener {

    // no reliable value of cct or lux.
    private final float noValue = -1;

    // cct used before any lens facing has been selected.
    private final float defaultCct = 3000;

    // value of FRONT_RGB_STRONG_THRESHOLD, FRONT_RGB_WEAK_THRESHOLD, FRONT_LUX_STRONG_THRESHOLD,
    // FRONT_LUX_WEAK_THRESHOLD, BACK_RGB_STRONG_THRESHOLD, BACK_LUX_STRONG_THRESHOLD,
    // GRAVITY_THRESHOLD, COS_ALPHA_THRESHOLD is load from resource file array ottawa_automatic_cct_threshold.
    private final float FRONT_RGB_STRONG_THRESHOLD;
    private final float FRONT_RGB_WEAK_THRESHOLD;
    private final float FRONT_LUX_STRONG_THRESHOLD;
    private final float FRONT_LUX_WEAK_THRESHOLD;
    private final float BACK_RGB_STRONG_THRESHOLD;
    private final float BACK_LUX_STRONG_THRESHOLD;
    private final float GRAVITY_THRESHOLD;
    /**
     * Compared in evaluateFacing with the cosine of the angle between the front and back x, y, z
     * vectors.
     */
    private final double COS_ALPHA_THRESHOLD;


    // number of consecutive equal facings needed before the selected sample changes.
    private final int streakThreshold = 2;

    // cap of the streak counter; beyond it the counter is reset to 3.
    private final int streakLimit = 100;


    /**
     * Maximum distance in time between the front sample and a back or gravity sample
     * for the latter to be taken into account.
     */
    private final long timeWindowNs = 100000000; //100ms
    private ColorSample frontSample;
    /**
     * backSample is cleared whenever it falls outside the time window of a new front sample.
     */
    private ColorSample backSample;
    // lux is not used.
    private ColorSample selectedSample = new ColorSample(noValue, noValue, noValue, defaultCct, noValue, SystemClock.elapsedRealtimeNanos());

    /**
     * Unlike backSample, this is never cleared when stale; its timestamp is rechecked on each
     * front reading instead.
     */
    private GravitySample gravitySample;
    private LensFacing lastFacing = LensFacing.NA;
    /**
     * Counts repeats of lastFacing after the change that set it, so a new facing takes effect on
     * its fourth consecutive evaluation: 0, 1, 2, then 3 passes streakThreshold.
     */
    private int streak = 0;

    // the reliability of last color sensor data
    private Reliability frontReliability = Reliability.ZERO;
    // the reliability of last back sensor data
    private Reliability backReliability = Reliability.ZERO;
    // the reliability of last accelerometer data
    private Reliability gravityReliability = Reliability.ZERO;


    public SensorListener() {
      float[] thresholds = loadThresholds();
      if (thresholds == null) {
        // With no thresholds, each one is Float.MIN_VALUE, the smallest positive float, so any
        // positive channel or lux reading counts as strong.
        FRONT_RGB_STRONG_THRESHOLD = Float.MIN_VALUE;
        FRONT_RGB_WEAK_THRESHOLD = Float.MIN_VALUE;
        FRONT_LUX_STRONG_THRESHOLD = Float.MIN_VALUE;
        FRONT_LUX_WEAK_THRESHOLD = Float.MIN_VALUE;
        BACK_RGB_STRONG_THRESHOLD = Float.MIN_VALUE;
        BACK_LUX_STRONG_THRESHOLD = Float.MIN_VALUE;
        GRAVITY_THRESHOLD = Float.MIN_VALUE;
        COS_ALPHA_THRESHOLD = Float.MIN_VALUE;
        Log.e(TAG,"WorkSensorEventListener: can not find thresholds.");
      } else {
        FRONT_RGB_STRONG_THRESHOLD = thresholds[0];
        FRONT_RGB_WEAK_THRESHOLD = thresholds[1];
        FRONT_LUX_STRONG_THRESHOLD = thresholds[2];
        FRONT_LUX_WEAK_THRESHOLD = thresholds[3];
        BACK_RGB_STRONG_THRESHOLD = thresholds[4];
        BACK_LUX_STRONG_THRESHOLD = thresholds[5];
        GRAVITY_THRESHOLD = thresholds[6];
        COS_ALPHA_THRESHOLD = thresholds[7];
      }
      Log.d(TAG,"WorkSensorEventListener: FRONT_RGB_STRONG_THRESHOLD = " + FRONT_RGB_STRONG_THRESHOLD +
              ",FRONT_RGB_WEAK_THRESHOLD = " + FRONT_RGB_WEAK_THRESHOLD +
              ",FRONT_LUX_STRONG_THRESHOLD = " + FRONT_LUX_STRONG_THRESHOLD +
              ",FRONT_LUX_WEAK_THRESHOLD = " + FRONT_LUX_WEAK_THRESHOLD +
              ",BACK_RGB_STRONG_THRESHOLD = " + BACK_RGB_STRONG_THRESHOLD +
              ",BACK_LUX_STRONG_THRESHOLD = " + BACK_LUX_STRONG_THRESHOLD +
              ",GRAVITY_THRESHOLD = " + GRAVITY_THRESHOLD +
              ",COS_ALPHA_THRESHOLD = " + COS_ALPHA_THRESHOLD);

    }

    /**
     * Returns without effect for NA even on a long streak, so the last selected sample, or the
     * default 3000 cct, keeps being reported.
     */
    private void updateFacing(LensFacing facing) {
      if (facing == lastFacing){
        streak++;
        if (streak > streakLimit) {
          // Dropping to 3 rather than 0 keeps the streak above streakThreshold, so a long run of
          // one facing keeps selecting without a gap.
          streak = 3;
        }
      } else {
        streak = 0;
        lastFacing = facing;
      }
      if (streak > streakThreshold) {
        ColorSample sample;
        if (facing == LensFacing.FRONT) {
          sample = frontSample;
        } else if (facing == LensFacing.BACK) {
          sample = backSample;
        } else{
          return;
        }
        // While the streak holds, the newest front or back sample replaces the selection on every
        // call; it is not null here because FRONT and BACK are chosen only when that sample was
        // graded RELIABLE.
        selectedSample = sample;
      }
    }

    /**
     * Returns eight floats from a string array resource only for the one named platform; any other
     * device name, or a missing context, gives null and the fallback values.
     */
    private float[] loadThresholds() {
      String platformName = App.getDeviceName();
      Context context = App.getAppContext();
      if (context == null) {
        return null;
      }
      float[] thresholds = new float[8];
      switch (platformName) {
        case "Ottawa":
          String[] defaultThresholds =
                  context.getResources().getStringArray(R.array.ottawa_automatic_cct_threshold);
          if (defaultThresholds == null) {
            return null;
          }

          thresholds[0] = Float.valueOf(defaultThresholds[0]);
          thresholds[1] = Float.valueOf(defaultThresholds[1]);
          thresholds[2] = Float.valueOf(defaultThresholds[2]);
          thresholds[3] = Float.valueOf(defaultThresholds[3]);
          thresholds[4] = Float.valueOf(defaultThresholds[4]);
          thresholds[5] = Float.valueOf(defaultThresholds[5]);
          thresholds[6] = Float.valueOf(defaultThresholds[6]);
          thresholds[7] = Float.valueOf(defaultThresholds[7]);
          return thresholds;
      }
      return null;
    }

    /**
     * A reliable front sample always wins. With a ZERO front grade, the back sample is used only
     * when gravity is not reliable. With a weak front reading, the back sample is used if it
     * points the same way as the front or if gravity is not reliable.
     */
    private void evaluateFacing() {
      LensFacing facing;
      if (frontReliability == Reliability.RELIABLE) {
        facing = LensFacing.FRONT;
      } else if (frontReliability == Reliability.ZERO){
        if ((backReliability == Reliability.RELIABLE)
                && gravityReliability != Reliability.RELIABLE) {
          facing = LensFacing.BACK;
        } else{
          facing = LensFacing.NA;
        }
      } else {
        if (backReliability == Reliability.NOT_RELIABLE
                || backReliability == Reliability.ZERO) {
          facing = LensFacing.NA;
        } else {
          float frontX = frontSample.x;
          float frontY = frontSample.y;
          float frontZ = frontSample.z;
          float backX = backSample.x;
          float backY = backSample.y;
          float backZ = backSample.z;
          // Worked case: front (1, 1, 0) and back (1, 0, 0) give 1 / (√2 · 1) ≈ 0.707; an all-zero
          // vector makes the quotient NaN, which fails the comparison.
          double cosAlpha = (frontX * backX + frontY * backY + frontZ * backZ) / (
                  Math.sqrt(frontX * frontX + frontY * frontY + frontZ * frontZ) * Math.sqrt(
                          backX * backX + backY * backY + backZ * backZ));
          if (cosAlpha > COS_ALPHA_THRESHOLD) {
            facing = LensFacing.BACK;
          } else {
            if (gravityReliability == Reliability.RELIABLE) {
              facing = LensFacing.NA;
            } else {
              facing = LensFacing.BACK;
            }
          }
        }
      }
      updateFacing(facing);
    }

    /**
     * Grades the front sample by channel or lux thresholds, then grades the back and gravity
     * samples only if their timestamps lie within 100 ms either side of the front one.
     */
    private void updateReliability() {
      //front
      Reliability rfront;
      // All three channels must pass together, but lux alone is enough.
      if ((frontSample.x > FRONT_RGB_STRONG_THRESHOLD && frontSample.y > FRONT_RGB_STRONG_THRESHOLD
              && frontSample.z > FRONT_RGB_STRONG_THRESHOLD)
              || frontSample.lux > FRONT_LUX_STRONG_THRESHOLD) {
        rfront = Reliability.RELIABLE;
      } else if ((frontSample.x > FRONT_RGB_WEAK_THRESHOLD && frontSample.y > FRONT_RGB_WEAK_THRESHOLD
              && frontSample.z > FRONT_RGB_WEAK_THRESHOLD)
              || frontSample.lux > FRONT_LUX_WEAK_THRESHOLD) {
        rfront = Reliability.NOT_RELIABLE;
      } else{
        rfront = Reliability.ZERO;
      }
      frontReliability = rfront;

      // Example: a front sample at 5.00 s accepts companions from 4.90 s to 5.10 s inclusive; a
      // back sample at 4.85 s is graded ZERO and dropped.
      long lowerTime = frontSample.timestamp - timeWindowNs;
      long upperTime = frontSample.timestamp + timeWindowNs;
      Reliability rback;
      if (backSample != null && backSample.timestamp >= lowerTime
              && backSample.timestamp <= upperTime ) {
        // back
        if ((backSample.x > BACK_RGB_STRONG_THRESHOLD && backSample.y > BACK_RGB_STRONG_THRESHOLD
                && backSample.z > BACK_RGB_STRONG_THRESHOLD)
                || backSample.lux > BACK_LUX_STRONG_THRESHOLD) {
          rback = Reliability.RELIABLE;
        } else {
          rback = Reliability.ZERO;
        }
      } else {
        rback = Reliability.ZERO;
        backSample = null;
      }
      backReliability = rback;

      Reliability rgravity;
      if (gravitySample != null && gravitySample.timestamp >= lowerTime
              && gravitySample.timestamp <= upperTime && Math.abs(gravitySample.gravity) > GRAVITY_THRESHOLD) {
          rgravity = Reliability.RELIABLE;
      } else {
          rgravity = Reliability.ZERO;
      }
      gravityReliability = rgravity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
      // Front and back events share one value layout; gravity keeps only values[2], the z axis.
      int type = event.sensor.getType();
      float[] values = event.values;
      long timestamp = event.timestamp;

      switch (type) {
        case Sensor.TYPE_LIGHT:
          frontSample = new ColorSample(values[2], values[3], values[4], values[7], values[0], timestamp);
          break;
        case SENSOR_TYPE_BACK_LUX:
          backSample = new ColorSample(values[2], values[3], values[4], values[7], values[0], timestamp);
          break;
        case Sensor.TYPE_GRAVITY:
          gravitySample = new GravitySample(values[2], timestamp);
          break;
        default:
          Log.e(TAG, "onSensorChanged: unknown sensor " + type);
          return;
      }
      // Back and gravity events only store their sample; a front event triggers the grading, the
      // facing decision and one cct update, so output follows the front sensor's rate.
      if (type != Sensor.TYPE_LIGHT) {
        return;
      }

      // frontSample must be not null, here.
      updateReliability();
      evaluateFacing();
      // Samples are timed in uptime milliseconds, the clock the controller's handler uses; the
      // cct may come from an older selected sample or the default.
      cctController.addSample(SystemClock.uptimeMillis(), selectedSample.cct, false);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
  }

  /**
   * Without a sensorManager, the controller and rate stay unset, so a later start() logs and
   * returns inactive.
   */
  public AutomaticCctController2(AmbientCctController.CctListener targetListener,
                                 AutomaticCctController cctController) {
    super(targetListener);
    if (sensorManager == null) {
      Log.e(TAG, "AutomaticCctControllerV2: sensorManager is null");
    } else {
      this.cctController = cctController;
      sensorRate = SensorManager.SENSOR_DELAY_NORMAL;
    }
  }


  /**
   * Builds a fresh listener, so thresholds are reloaded and the streak and samples start over on
   * every start(); it succeeds only if all three registrations on workHandler did.
   */
  private boolean registerSensors() {
    sensorListener = new SensorListener();
    boolean lightRegistered = sensorManager.registerListener(sensorListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
            sensorRate, workHandler);
    boolean backRegistered = sensorManager.registerListener(sensorListener,
            sensorManager.getDefaultSensor(SENSOR_TYPE_BACK_LUX),
            sensorRate, workHandler);
    boolean gravityRegistered = sensorManager.registerListener(sensorListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
            sensorRate, workHandler);
    return lightRegistered && backRegistered && gravityRegistered;
  }


  @Override
  public void start() {
    // stop() takes the same monitor, and Java monitors are reentrant, so the call to stop() from
    // inside this block does not block.
    synchronized (lock) {
      setActive(true);
      if (cctController == null) {
        setActive(false);
        Log.e(TAG,"start: automaticCctControllerV1 is null");
        return;
      }
      sensorRegistered = false;
      workReady = false;
      if (workThread != null) {
        Log.d(TAG,"start: workThread state is " + workThread.getState());
      }
      workThread = new WorkThread();
      workThread.start();
      // Polls up to 10 times at 20 ms, about 200 ms in all; if workReady never appears in that
      // time, start returns with the thread still running and the controller active.
      for (int i = 0; i < 10; i++) {
        if (!workReady) {
          try {
            Thread.sleep(20L);
          } catch (InterruptedException e) {
            // An interrupt is only logged; polling carries on.
            Log.e(TAG,"start: ", e);
          }
        } else{
          if (!sensorRegistered){
            // Failed registration undoes the start: stop() quits the new looper, and run() then
            // unregisters whatever did register.
            stop();
            return;
          }
          Log.d(TAG, "start: break");
          break;
        }
      }
    }
  }

  @Override
  public void stop() {
    synchronized (lock) {
      // The stopped flag guards against re-entry; when the controller is not active, the method
      // just clears the flag again.
      if (getStopped()) {
        return;
      }
      setStopped(true);
      if (!getActive()) {
        setStopped(false);
        return;
      }
      if (workLooper != null) {
        workLooper.quit();
      }
      // Drops pending messages whose what is 1 from the controller's handler, so none are handled
      // after stopping.
      cctController.getHandler().removeMessages(1);
      setActive(false);
      setStopped(false);
    }
  }
}
