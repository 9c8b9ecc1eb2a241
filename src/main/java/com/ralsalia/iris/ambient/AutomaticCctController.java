/*
 * Turns light-sensor readings into a target screen colour temperature. Each reading passes a trend
 * filter, is kept in a ten-second ring buffer, and triggers updateTransitions, which compares a
 * slow ten-second and a fast two-second time-weighted average with thresholds 3.5 percent either
 * side of the current ambient value. When both averages are past the same threshold and readings
 * have stayed past it for two seconds, the fast average becomes the new ambient value and the
 * clamped screen value goes to the listener. Sensor events and scheduled re-checks share one
 * handler, so both run on the background looper thread.
 */
package com.ralsalia.iris.ambient;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.MathUtils;
import android.util.Slog;

import com.ralsalia.iris.App;
import com.ralsalia.iris.program.ProgramFactory;
import com.ralsalia.iris.program.ProgramManager;
import com.ralsalia.iris.util.Iris3CmdUtil;
import com.ralsalia.iris.util.IrisCommandManager;

public class AutomaticCctController extends AmbientCctController implements SensorEventListener {
    private final int offsetMs;
    private final int bufferWindowMs;
    private final int defaultSamples;
    private final float minCct;
    private final float maxCct;
    private float warmerThreshold;
    private float colderThreshold;
    private float ambientCct;
    private long lastSampleTime;
    private int pollIntervalMs;
    private final int transitionDelayMs;
    private float lastSampleCct;
    private long startTime;
    private float lastScreenCct;
    /**
     * -1 means no jump is pending; otherwise it holds the reading that started a possible new
     * trend, and trendCount counts readings that stayed within 500 of it.
     */
    private float trendCct = -1f;
    private int trendCount;
    private TransitionHandler handler;
    private SampleBuffer ambientBuffer;
    public static boolean debug = false;

    public AutomaticCctController(Looper backgroundLooper, CctListener listener) {
        super(listener);
        defaultSamples = 10;
        lastScreenCct = Iris3CmdUtil.getInstance().getCurrentColorModeIndex();
        handler = new TransitionHandler(backgroundLooper);
        bufferWindowMs = 10000;
        // A 250 ms interval over the 10 s window gives an initial capacity of ceil(15000 / 250) =
        // 60 readings.
        ambientBuffer = new SampleBuffer(250L, bufferWindowMs);
        offsetMs = 10000;
        transitionDelayMs = 250;
        pollIntervalMs = 250;
        minCct = 5600;
        maxCct = 8400;
        this.listener = listener;
    }

    /**
     * time must come from SystemClock.uptimeMillis, because buffered timestamps are compared with
     * the uptime clock the handler schedules on. With screenOn false the trend filter is neither
     * consulted nor changed. An accepted reading cancels the pending re-check since
     * updateTransitions posts a new one.
     */
    public void addSample(long time, float value, boolean screenOn) {
        if (!screenOn || isTrendStable(value)) {
            handler.removeMessages(1);
            recordSample(time, value);
            updateTransitions(time);
        }
    }

    /**
     * Time-weighted mean over the last interval ms. startIndex moves to the newest reading at or
     * before the window start, whose value was in force when the window opened; each reading then
     * covers the span until the next newer one, the newest extending 100 ms past time and the
     * oldest cut at the window start. Returns -1 on an empty buffer.
     */
    private float calculateAmbientCct(long time, long interval) {
        int size = ambientBuffer.getSize();
        if (size == 0) {
            Slog.e("iris@AutomaticCctController", "calculateAmbientCct: No ambient cct readings available");
            return -1;
        }
        long start = time - interval;
        int startIndex = 0;
        int endIndex = size - 1;
        while (startIndex < endIndex && ambientBuffer.getTimestamp(startIndex + 1) <= start) {
            startIndex++;
        }
        float weightSum = 0;
        float weightedCct = 0;
        long previousTime = 100L;
        while (endIndex >= startIndex) {
            long ts = ambientBuffer.getTimestamp(endIndex);
            if (endIndex == startIndex && ts < start) {
                ts = start;
            }
            long currentTime = ts - time;
            // Each weight integrates t + offsetMs over the span, t in ms relative to time: the
            // span -1000..0 weighs 9,500,000 and -10000..-9000 only 500,000, so the newest second
            // counts 19 times as much.
            float weight = weightBetween(currentTime, previousTime);
            float value = ambientBuffer.getValue(endIndex);
            weightSum += weight;
            weightedCct += value * weight;
            endIndex--;
            previousTime = currentTime;
        }
        if (debug) Slog.d("iris@AutomaticCctController", "calculateAmbientCct: totalWeight=" + weightSum + ", mColderCctThreshold =" + colderThreshold + ",mWarmerCctThreshold= " + warmerThreshold + ",newCCT=" + (weightedCct / weightSum));
        return weightedCct / weightSum;
    }

    /**
     * Walks back over the unbroken run of newest readings above colderThreshold and returns the
     * run's oldest timestamp plus 2000, so a colder change is due only after 2 s past the
     * threshold; if the newest reading is not above it, currentTime + 2000 is never due now.
     */
    private long nextColderTransition(long currentTime) {
        long result = currentTime;
        for (int i = ambientBuffer.getSize() - 1; i >= 0; i--) {
            if (ambientBuffer.getValue(i) <= colderThreshold) {
                break;
            }
            result = ambientBuffer.getTimestamp(i);
        }
        return result + 2000;
    }

    /**
     * Mirror of nextColderTransition for the run of readings below warmerThreshold.
     */
    private long nextWarmerTransition(long currentTime) {
        long result = currentTime;
        for (int i = ambientBuffer.getSize() - 1; i >= 0; i--) {
            if (ambientBuffer.getValue(i) >= warmerThreshold) {
                break;
            }
            result = ambientBuffer.getTimestamp(i);
        }
        return result + 2000;
    }

    private void updateTransitions(long time) {
        long earliestTransition;
        long nextTransition;
        long nextWarmerTime = nextWarmerTransition(time);
        long nextColderTime = nextColderTransition(time);
        float slowAmbientCct = calculateAmbientCct(time, 10000L);
        float fastAmbientCct = calculateAmbientCct(time, 2000L);
        if (debug) Log.d("iris@AutomaticCctController", "nextAmbientCctWarmerTransition =" + nextWarmerTime
                + "nextColderTransition " + nextColderTime + "TIME = " + time);
        if (debug) Log.d("iris@AutomaticCctController", "slowAmbientCct <= mWarmerCctThreshold = "
                + (slowAmbientCct <= warmerThreshold)
                + " fastAmbientCct <= mWarmerCctThreshold =" + (fastAmbientCct <= warmerThreshold)
                + " nextWarmerTransition <= time = " + (nextWarmerTime <= time)
                + "slowAmbientCct >= mColderCctThreshold"
                + (slowAmbientCct >= colderThreshold) + "fastAmbientCct >= mColderCctThreshold"
                + (fastAmbientCct >= colderThreshold));
        if ((slowAmbientCct <= warmerThreshold && fastAmbientCct <= warmerThreshold
                && nextWarmerTime <= time) || (slowAmbientCct >= colderThreshold &&
                fastAmbientCct >= colderThreshold && nextColderTime <= time)) {
            setAmbientCct(fastAmbientCct);
            if (debug)
                Slog.d("iris@AutomaticCctController", "updateAmbientCCT: " + (
                        (fastAmbientCct > ambientCct) ? "wramer" : "colder") + ": " + "mWarmerCctThreshold=" + warmerThreshold + ", " + "mColderCctThreshold" + colderThreshold + "mAmbientCct=" + ambientCct);
            updateScreenColor(true);
            // The thresholds moved with the new ambient value, so the due times are recomputed
            // against them before scheduling.
            nextWarmerTime = nextWarmerTransition(time);
            nextColderTime = nextColderTransition(time);
        }
        // Schedules the next check at the earlier due time, or transitionDelayMs later when a run
        // is already due, so the check repeats while it stays due.
        earliestTransition = Math.min(nextColderTime, nextWarmerTime);
        if (earliestTransition <= time) {
            nextTransition = time + this.transitionDelayMs;
        } else {
            nextTransition = earliestTransition;
        }
        this.handler.sendEmptyMessageAtTime(1, nextTransition);
    }

    // A jump of more than 500K only counts once it has held for more than 10 further samples.
    private boolean isTrendStable(float screenCct) {
        // Comparison is always against the reading that started the trend, not the latest one;
        // with no trend pending, a reading within 500 of lastScreenCct is accepted and becomes the
        // new reference.
        if (trendCct == -1f) {
            if (Math.abs(screenCct - lastScreenCct) > 500f) {
                trendCct = screenCct;
                trendCount = 0;
                Log.d("iris@AutomaticCctController", "isTrendStabled: new trend point " + trendCct + ",lastSensorCct is " + lastScreenCct);
                return false;
            }
            lastScreenCct = screenCct;
            return true;
        }
        if (Math.abs(screenCct - trendCct) > 500f) {
            trendCct = screenCct;
            trendCount = 0;
            Log.d("iris@AutomaticCctController", "isTrendStabled: new trend point " + trendCct);
            return false;
        } else if (trendCount >= 10) {
            trendCct = -1f;
            trendCount = 0;
            lastScreenCct = screenCct;
            Log.d("iris@AutomaticCctController", "isTrendStabled: new trend has stabled.cct is " + screenCct);
            return true;
        } else {
            trendCount++;
            Log.d("iris@AutomaticCctController", "isTrendStabled: new trend be stabling");
            return false;
        }
    }

    private float weightBetween(long toTimeSinceLastMs, long fromTimeSinceLastMs) {
        return quadraticWeight(fromTimeSinceLastMs) - quadraticWeight(toTimeSinceLastMs);
    }

    // Integral of a weight that grows linearly with the sample's age.
    private float quadraticWeight(long timeSinceLastMs) {
        return (0.5f * timeSinceLastMs + offsetMs) * timeSinceLastMs;
    }

    private void setAmbientCct(float newAmbientCct) {
        if (debug) Slog.d("iris@AutomaticCctController", "setAmbientCct(" + newAmbientCct + ")");
        // Negative input is stored as 0, which also makes both thresholds 0.
        if (newAmbientCct < 0f) {
            Slog.w("iris@AutomaticCctController", "Ambient cct was negative, ignoring and setting to 0");
            newAmbientCct = 0f;
        }
        ambientCct = newAmbientCct;
        // A 3.5 percent band each side: ambient 6000 gives 5790 and 6210.
        warmerThreshold = newAmbientCct * 0.965f;
        colderThreshold = newAmbientCct * 1.035f;
    }

    private void updateScreenColor(boolean slowChange) {
        // Half the ambient value plus 4600, held to 5600..8400: ambient 6000 gives 7600, ambient 0
        // gives 5600, and ambient 8000 gives 8400 instead of 8600.
        float newScreenCct = clampCct(4600f + ambientCct / 2);
        if (getCct() != newScreenCct) {
            Slog.d("iris@AutomaticCctController", "updateAutoScreenColor: screenCct =" + getCct() + ", newScreenCct=" + newScreenCct + "mAmbientCct" + ambientCct);
            setCct(newScreenCct);
            // The listener hears only changed values, and only for slow changes; the sole caller
            // passes true.
            if (slowChange) {
                listener.onCctChanged(getCct());
            }
        }
    }

    private float clampCct(float cct) {
        return MathUtils.constrain(cct, minCct, maxCct);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Same handler as getHandler, so sensor callbacks registered with it run on the thread that
     * also handles re-check messages.
     */
    public Handler getSensorHandler() {
        return handler;
    }

    public void initDefaultCct() {
        int defaultCct = Iris3CmdUtil.getInstance().getCurrentColorModeIndex();
        if (ProgramManager.getInstance().getHost().getSettings() == ProgramFactory.ProgramType.TYPE_QCOMM_IRIS6) {
            defaultCct = IrisCommandManager.getInstance().getCurrentColorModeIndex();
        }
        // The 4600 floor keeps the ambient seed non-negative. The seed inverts updateScreenColor, so
        // 7600 seeds 6000.
        if (defaultCct < 4600) defaultCct = 4600;
        setState(defaultCct);
        setAmbientCct((defaultCct - 4600) * 2);
    }

    public void reset() {
        // With ambient 0 both thresholds are 0, so once readings resume, any run above 0 lasting 2
        // s becomes the new ambient value.
        ambientBuffer.clear();
        setAmbientCct(0);
    }

    private void registerSensorListener() {
        if (App.debugEnabled) Log.d("iris@AutomaticCctController", "on registerSensorListener");
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // 250000 µs requests a reading about every 250 ms; active and the start time are set only
        // when registration succeeds.
        if (sensorManager.registerListener(this, sensor, 250000, getSensorHandler())) {
            setActive(true);
            recordStartTime();
        }
    }

    private void unregisterSensorListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            reset();
        }
    }

    @Override
    public void start() {
        // Holding lock across the check and registration keeps concurrent start calls from
        // registering twice. active is set even if registration fails, so later start calls do
        // nothing until stop clears it.
        synchronized (lock) {
            if (!getActive()) {
                if (getReady()) {
                    initDefaultCct();
                }
                registerSensorListener();
                setActive(true);
            }
        }
    }

    @Override
    public void stop() {
        synchronized (lock) {
            if (App.debugEnabled)
                Log.d("iris@AutomaticCctController", "stopLightSensorListen() called");
            // stopped stays true during teardown, so a nested stop on the same thread, which the
            // reentrant monitor lets in, returns at once; it is cleared before leaving.
            if (getStopped()) {
                return;
            }
            setStopped(true);
            if (getActive()) {
                unregisterSensorListener();
                // Dropping the pending re-check keeps the handler from running updateTransitions
                // on the emptied buffer.
                handler.removeMessages(1);
                Iris3CmdUtil.getInstance().cancelPendingMessages();
                setActive(false);
            }
            setStopped(false);
        }
    }

    private void recordSample(long time, float cct) {
        // Trimming before adding keeps one reading at or before the window start, so
        // calculateAmbientCct has a value in force when its window opens.
        ambientBuffer.trimBefore(time - bufferWindowMs);
        ambientBuffer.add(time, cct);
        lastSampleCct = cct;
        lastSampleTime = time;
    }

    public void recordStartTime() {
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Always passes screenOn true, so every sensor reading goes through the trend filter.
        addSample(SystemClock.uptimeMillis(), event.values[7], true);
    }

    private final class TransitionHandler extends Handler {
        public TransitionHandler(Looper looper) {
            super(looper);
        }

        /**
         * MSG 1 is the check that updateTransitions schedules, so a due transition is applied
         * even when no new sample arrives.
         */
        @Override
        public void handleMessage(Message msg) {
            updateTransitions(SystemClock.uptimeMillis());
        }
    }

    // Ring buffer of timestamped readings that doubles its capacity when full.
    private static final class SampleBuffer {
        private float[] values;
        private long[] timestamps;
        private int head;
        private int tail;
        private int size;
        private int capacity;

        public SampleBuffer(long maxSampleIntervalMs, int bufferWindowMs) {
            int capacity = (int) Math.ceil((bufferWindowMs * 1.5f) / maxSampleIntervalMs);
            this.capacity = capacity;
            this.values = new float[capacity];
            this.timestamps = new long[capacity];
        }

        /**
         * Logical 0 is the oldest reading, at head; one subtraction wraps because the index is
         * below size, which never exceeds capacity: capacity 60, head 58, logical 3 maps to 1.
         */
        private int physicalIndex(int logicalIndex) {
            if (logicalIndex >= size || logicalIndex < 0) {
                throw new ArrayIndexOutOfBoundsException(logicalIndex);
            }
            int rawIndex = logicalIndex + head;
            return rawIndex >= capacity ? rawIndex - capacity : rawIndex;
        }

        public long getTimestamp(int i) {
            return timestamps[physicalIndex(i)];
        }

        public float getValue(int i) {
            return values[physicalIndex(i)];
        }

        public void add(long time, float value) {
            int newHead = tail;
            // When full, readings are unrolled oldest-first into arrays of twice the size:
            // capacity 60, head 20 copies slots 20..59 to 0..39 and 0..19 to 40..59, and the new
            // reading lands in slot 60 of 120.
            if (size == capacity) {
                int newCapacity = capacity << 1;
                float[] newValues = new float[newCapacity];
                long[] newTimestamps = new long[newCapacity];
                int t = capacity - head;
                System.arraycopy(values, head, newValues, 0, t);
                System.arraycopy(timestamps, head, newTimestamps, 0, t);
                if (head != 0) {
                    System.arraycopy(values, 0, newValues, t, head);
                    System.arraycopy(timestamps, 0, newTimestamps, t, head);
                }
                values = newValues;
                timestamps = newTimestamps;
                newHead = capacity;
                capacity = newCapacity;
                head = 0;
            }
            timestamps[newHead] = time;
            values[newHead] = value;
            tail = newHead + 1;
            if (tail == capacity) {
                tail = 0;
            }
            size++;
        }

        /**
         * Capacity and array contents stay; only the indexes reset.
         */
        public void clear() {
            head = 0;
            tail = 0;
            size = 0;
        }

        /**
         * Drops oldest readings while the next one is at or before oldestTime, always keeping one,
         * then lifts the survivor's timestamp to oldestTime: 1000, 3000, 5000 trimmed at 4000
         * become 4000, 5000.
         */
        public void trimBefore(long oldestTime) {
            if (size == 0) {
                return;
            }
            while (size > 1) {
                int newHead = head + 1;
                if (newHead >= capacity) {
                    newHead -= capacity;
                }
                if (timestamps[newHead] > oldestTime) {
                    break;
                }
                head = newHead;
                size--;
            }
            if (timestamps[head] < oldestTime) {
                timestamps[head] = oldestTime;
            }
        }

        public int getSize() {
            return size;
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append('[');
            int i = 0;
            while (i < size) {
                final long next = (i + 1 < size) ? getTimestamp(i + 1) : SystemClock.uptimeMillis();
                if (i != 0) {
                    buffer.append(", ");
                }
                buffer.append(getValue(i));
                buffer.append(" / ");
                buffer.append(next - getTimestamp(i));
                buffer.append("ms");
                i++;
            }
            buffer.append(']');
            return buffer.toString();
        }
    }
}
