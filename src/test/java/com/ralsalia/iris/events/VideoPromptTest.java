/*
 * Walks the first SDR-to-HDR video prompt through Secure settings that the service observes, and
 * watches the window manager's views to see what is shown. A full-screen flag alone adds no
 * window; the later SDR-to-HDR string adds the prompt and sets two flags that keep it from showing
 * again. The test starts with night display on, so the button first clears night display and the
 * hint appears only after 2 s. A second, later tap closes the prompt, and a repeated video change
 * then shows nothing.
 */
package com.ralsalia.iris.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.Iris3EnhanceService;
import com.ralsalia.iris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * The first full-screen SDR-to-HDR video prompt: shown once, kept by its Secure and System flags;
 * with night display on, its button first turns night display off and shows the hint 2 s later.
 */
@RunWith(DeviceTestRunner.class)
@Device("Boston")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoPromptTest {

    @Test
    public void firstFullScreenVideoPromptsOnceAndEndsNightDisplay() throws Exception {
        App.isQcom = true;
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl windows =
                (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        Robolectric.buildService(Iris3EnhanceService.class).create();
        // sdr_to_hdr starts off, and multimedia_enhancement is read after the button to see what
        // the button turned on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sdr_to_hdr", false).commit();
        ContentResolver resolver = app.getContentResolver();
        Settings.Secure.putInt(resolver, "night_display_activated", 1);

        // A video goes full screen, then its decoder reports SDR-to-HDR.
        Settings.Secure.putInt(resolver, "iris_full_screen_surface", 1);
        // The idle runs the observer for the full-screen flag; no window may appear from that flag
        // alone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), windows.getViews());
        Settings.Secure.putString(resolver, "iris_video_sdr2hdr", "01");
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) throws if no window was added, so this line also asserts that the prompt is
        // shown.
        View prompt = windows.getViews().get(0);
        // Both the Secure flag and the System flag are written when the prompt is shown; they are
        // what stop the final video change from prompting again.
        assertEquals(1, Settings.Secure.getInt(resolver, "iris_notify_type_video"));
        assertEquals(1, Settings.System.getInt(resolver, "notify_user_iris_video_effect"));

        // Clicks are ignored while night display fades out; the hint follows 2 s later.
        View button = prompt.findViewById(R.id.bt_notification);
        button.performClick();
        // Two clicks in a row: only the first acts, so night display turns off once and still only
        // the prompt window is present.
        button.performClick();
        assertEquals(0, Settings.Secure.getInt(resolver, "night_display_activated"));
        assertEquals(List.of(prompt), windows.getViews());
        // The hint is posted with a 2 s delay, so it exists only after this much time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<View> withHint = windows.getViews();
        assertEquals(2, withHint.size());
        // The hint is the second view added, and the text at index 0 must be the iris_notifi_is_on
        // string.
        assertEquals(app.getString(R.string.iris_notifi_is_on), FloatPromptTest.text(withHint.get(1), 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("multimedia_enhancement", false));
        // The second tap, now accepted, closes the prompt.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(), windows.getViews());

        // The next video prompts no more.
        Settings.Secure.putString(resolver, "iris_video_sdr2hdr", "00");
        // Writing 00 and then 01 makes a fresh change back to 01, yet no window appears because
        // the flags from the first prompt are already set.
        Settings.Secure.putString(resolver, "iris_video_sdr2hdr", "01");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), windows.getViews());
    }
}
