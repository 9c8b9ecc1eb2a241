/*
 * Provides shared helpers for the screen tests, which drive the app's real screens under
 * Robolectric. start sets the platform flag, creates the application and optionally the platform's
 * service. It then settles the loopers and clears the log, so later log checks see only what the
 * test caused. idle drains the app's background looper and the main looper. row lays out a
 * preference list and finds a preference's row view, and tap clicks that row the way the list
 * would. log returns the captured messages as tag: message strings.
 */
package com.ralsalia.iris.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import com.ralsalia.iris.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as the test's device for the screen tests: App starts, the platform's service (if
 * given) is created as the host would run it, and list rows are tapped as a user would.
 */
final class Screens {

    private Screens() {
    }

    static App start(boolean qcom, Class<? extends Service> service) {
        // The application is created lazily, so the flag must be set before the first
        // getApplication call in start.
        App.isQcom = qcom;
        App app = (App) RuntimeEnvironment.getApplication();
        if (service != null) {
            // Only create runs, which starts the service as the host would without binding to it.
            Robolectric.buildService(service).create();
        }
        idle();
        // The log is cleared after the startup idle, so messages from service creation can never
        // satisfy a test's command check.
        ShadowLog.clear();
        return app;
    }

    /** Runs what is queued on the background and main loopers (saves, observers, SDK connect). */
    static void idle() {
        // Two rounds are run, so work that one looper posts to the other during the first round
        // also runs.
        for (int i = 0; i < 2; i++) {
            shadowOf(((App) RuntimeEnvironment.getApplication()).getBackgroundLooper()).idle();
            ShadowLooper.idleMainLooper();
        }
    }

    /** The row view of the preference with this key, after laying the list out. */
    static View row(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        // An exact 1080 by 4000 measure gives the list room to lay out every row of these screens
        // as a child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children are indexed from the first visible position, so the adapter item is looked
            // up at that offset.
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return list.getChildAt(i);
            }
        }
        // Throws if the key has no row among the laid-out children, for example when the
        // preference was removed.
        throw new AssertionError("no row " + key);
    }

    /** Taps the row of the preference with this key and runs what the tap queued. */
    static void tap(PreferenceActivity activity, String key) {
        View row = row(activity, key);
        ListView list = activity.getListView();
        int position = list.getPositionForView(row);
        // performItemClick goes through the list's item click path, which is how a preference
        // receives a tap.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** What was logged since the last clear, as "tag: message". */
    static List<String> log() {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps every message since the last clear; this only formats them and never
        // clears them.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            messages.add(item.tag + ": " + item.msg);
        }
        return messages;
    }
}
