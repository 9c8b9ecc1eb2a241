/*
 * Tests AutomaticCctController directly on the main looper with a list as its listener, so each
 * emitted screen temperature is recorded in order. hold sends one sample per 250 ms of fake uptime
 * and advances the clock between samples. The controller's timing rules therefore play out on the
 * main looper's fake clock, and each assertion is about what was heard during a single hold.
 */
package com.ralsalia.iris.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.ralsalia.iris.ambient.AutomaticCctController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * AutomaticCctController's rules: weighted averages must leave a ±3.5% band and the run behind
 * them last 2 s; a jump counts once it holds; the screen gets 4600 + ambient / 2 in 5600..8400.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CctRulesTest {
    /**
     * The controller's listener appends here. hold clears it at the start, and the third test
     * reads it directly after extra idling.
     */
    private final List<Float> heard = new ArrayList<>();
    private final AutomaticCctController controller =
            new AutomaticCctController(Looper.getMainLooper(), heard::add);

    /** One sample every 250 ms for the given time; returns what the listener heard meanwhile. */
    private List<Float> hold(float ambientCct, int millis, boolean screenOn) {
        heard.clear();
        // The number of samples is millis / 250 rounded up; for example, 1750 ms gives 7 samples
        // at 0, 250 … 1500.
        for (int t = 0; t < millis; t += 250) {
            controller.addSample(SystemClock.uptimeMillis(), ambientCct, screenOn);
            // Idling advances SystemClock, so the next sample's uptime is 250 ms later and the
            // controller's delayed callbacks run in between.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return new ArrayList<>(heard);
    }

    @Test
    public void averagesMustLeaveTheBandForTwoSeconds() {
        // 1750 ms of 3000 is not yet a 2 s run; 1000 ms more is, and it gives 4600 + 3000 / 2 =
        // 6100.
        assertEquals(List.of(), hold(3000, 1750, false));
        assertEquals(List.of(6100f), hold(3000, 1000, false));
        // A flicker shorter than 2 s, then a change inside the band, move nothing.
        assertEquals(List.of(), hold(5000, 1500, false));
        // 3100 is about 3.3% above 3000, which is inside the ±3.5% band, so it never starts a run.
        assertEquals(List.of(), hold(3100, 4000, false));
        // Clamped at both ends.
        assertEquals(List.of(5600f), hold(1000, 3000, false));
        assertEquals(List.of(8400f), hold(9000, 3000, false));
    }

    @Test
    public void aJumpWithTheScreenOnCountsOnlyOnceItHolds() {
        // The jump and the next ten samples are dropped; the run starts at the twelfth.
        assertEquals(List.of(), hold(3000, 4500, true));
        assertEquals(List.of(6100f), hold(3000, 500, true));
    }

    @Test
    public void aChangeAppliesWhenNoFurtherReadingArrives() {
        // Four samples start a run that no later sample completes. The controller's own delayed
        // work, run by the 2 s idle, applies 6100 anyway.
        assertEquals(List.of(), hold(3000, 1000, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(6100f), heard);
    }
}
