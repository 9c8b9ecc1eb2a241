/*
 * Exercises ScreenColorActivity on each platform, opened through the intent the main screen
 * starts. The helper picks a basic mode and checks its logged command, stored code and the main
 * screen's summary. It then switches to the advanced standard mode, turns adaptive tone off if
 * present, and drags the seek bar. After the drag, the lower temperature must be logged and saved,
 * and the summary must read Custom once the main screen resumes. The fields prefs and main are
 * filled by open and shared with the assertions. The last two tests cover adaptive tone and the
 * enabled state of the advanced controls under reading mode.
 */
package com.ralsalia.iris.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.Iris3EnhanceService;
import com.ralsalia.iris.Iris6EnhanceService;
import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.MiravisionEnhanceService;
import com.ralsalia.iris.QdcmEnhanceService;
import com.ralsalia.iris.R;
import com.ralsalia.iris.program.ProgramManager;
import com.ralsalia.iris.screencolor.ScreenColorActivity;
import com.ralsalia.iris.util.ColorMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The screen colour screen on each platform, opened from the main screen's entry: a basic mode
 * and an advanced one reach the stand-in and are saved, the seek bar sends a new temperature, and
 * the main screen's summary shows the choice. Then the enabled rules of the advanced controls.
 */
@RunWith(DeviceTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScreenColorTest {
    /**
     * Set by open; every assertion reads the app's default preferences through this field.
     */
    private SharedPreferences prefs;
    /**
     * Kept open in the background so assertColourScreen can check its summary while stopped and
     * again after restart.
     */
    private ActivityController<IrisEnhanceActivity> main;

    private ScreenColorActivity open(boolean qcom, Class<? extends Service> service) {
        App app = Screens.start(qcom, service);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        main = Robolectric.buildActivity(IrisEnhanceActivity.class).setup();
        // Tapping the entry records the start intent, which the colour screen is then built from.
        Screens.tap(main.get(), "screen_color");
        // Pausing and stopping the main screen matches what happens when another activity covers
        // it. This lets the later restart().resume() run its refresh.
        main.pause().stop();
        return Robolectric.buildActivity(ScreenColorActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }

    private void assertColourScreen(boolean qcom, Class<? extends Service> service,
                                    int basicButton, int basicCode, String summary,
                                    String basicCommand, String temperatureCommand) {
        ScreenColorActivity activity = open(qcom, service);
        // The first child of the list's parent is an ImageView shown above the list.
        assertTrue(((ViewGroup) activity.getListView().getParent()).getChildAt(0) instanceof ImageView);
        // The advanced controls are absent until the customize button is picked.
        assertNull(activity.findPreference("preference_adv"));

        // pick clicks a radio button inside the row and idles, so saving and sending have finished
        // before the checks.
        pick(activity, "new_vivid_pref", basicButton);
        assertTrue(Screens.log().toString(), Screens.log().stream().anyMatch(m -> m.contains(basicCommand)));
        assertEquals(basicCode, prefs.getInt("new_vivid_pref", -1));
        // The summary updates while the main screen is stopped, so it follows the saved preference
        // and not a resume.
        assertEquals(summary, main.get().findPreference("screen_color").getSummary());

        pick(activity, "new_vivid_pref", R.id.preference_radiobutton_customize);
        assertNotNull(activity.findPreference("preference_adv"));
        // The standard button of the advanced row selects mode 7. The next line checks it is
        // stored as code 11, the same pairing ColorRulesTest asserts.
        pick(activity, "adv_nxt_screen", R.id.preference_radiobutton_standard);
        ColorMode mode = ProgramManager.getInstance().getHost().getColorModeInfo().currentMode;
        assertEquals(7, mode.getMode());
        assertEquals(11, prefs.getInt("new_vivid_pref", -1));

        // Adaptive light is absent on some platforms, and the drag is only checked once it is off.
        if (activity.findPreference("adaptive_light") != null) {
            // Adaptive tone (on by default) holds the seek bar.
            Screens.tap(activity, "adaptive_light");
        }
        int before = mode.getTemperature();
        dragToAQuarter(activity);
        int temperature = mode.getTemperature();
        // A quarter of the bar lies below its middle, so the chosen temperature must drop whatever
        // the default was.
        assertTrue(temperature < before);
        // temperatureCommand is a regular expression with a %d slot for the new temperature, so
        // the log must show that exact value being sent.
        assertTrue(Screens.log().toString(), Screens.log().stream()
                .anyMatch(m -> m.matches(String.format(temperatureCommand, temperature))));
        assertEquals(temperature, prefs.getInt("colormode_temperature", -1));

        // Restarting and resuming the main screen refreshes its summary from the saved advanced
        // choice.
        main.restart().resume();
        assertEquals("Custom", main.get().findPreference("screen_color").getSummary());
    }

    /** Drags the temperature seek bar to a quarter of its length. */
    private static void dragToAQuarter(ScreenColorActivity activity) {
        SeekBar seekBar = Screens.row(activity, "tct_screen_mode_preference").findViewById(R.id.color_seekbar);
        // The track excludes padding: with width 1000 and padding 50 on each side, x = 50 + 900 /
        // 4 = 275.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 4f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point move the thumb to x and end the drag, so the seek bar
        // reports a single stop-tracking change.
        seekBar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f, 0));
        seekBar.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f, 0));
        // Idling runs the send and save that the drag queued.
        Screens.idle();
    }

    private static void pick(ScreenColorActivity activity, String key, int button) {
        Screens.row(activity, key).findViewById(button).performClick();
        Screens.idle();
    }

    @Test
    @Device("Boston")
    public void iris3ColourScreen() {
        assertColourScreen(true, Iris3EnhanceService.class, R.id.preference_radiobutton_gentle, 2,
                "Natural", "IrisHalIris3: irisConfigureSet type = 40 params = [1]",
                "IrisHalIris3: irisConfigureSet type = 48 params = \\[%d\\].*");
    }

    @Test
    @Device("Ottawa")
    public void iris6ColourScreen() {
        assertColourScreen(true, Iris6EnhanceService.class, R.id.preference_radiobutton_gentle, 2,
                "Natural", "IrisHalIris6: configure type = 40 params = [1]",
                "IrisHalIris6: configure type = 48 params = \\[%d\\].*");
    }

    @Test
    @Device("Irvine")
    public void qdcmColourScreen() {
        assertColourScreen(true, QdcmEnhanceService.class, R.id.preference_radiobutton_standard, 0,
                "Natural", "QdcmSdk: DISP_PRIMARY mode 1 -> 3 (hal_srgb_identity)",
                "IrisExt: setDisplayWhiteBalanceColorTemperature \\d+ -> %d");
    }

    @Test
    @Device("Oakland")
    public void mtkColourScreen() {
        assertColourScreen(false, MiravisionEnhanceService.class, R.id.preference_radiobutton_standard, 0,
                "Natural", "PictureQuality: setPictureMode 2 -> 0 step = 8",
                "PictureQuality: setGammaIndex \\d+ -> %d");
    }

    /**
     * On Ottawa the advanced modes carry its own names. Adaptive tone keeps the user's choice:
     * turned off, it stays off through another advanced mode and a seek-bar drag, so the dragged
     * temperature is the last one sent; turned on, it is on again after a basic mode and back.
     */
    @Test
    @Device("Ottawa")
    public void adaptiveToneKeepsTheUsersChoice() {
        ScreenColorActivity activity = open(true, Iris6EnhanceService.class);
        pick(activity, "new_vivid_pref", R.id.preference_radiobutton_customize);
        // On Ottawa the advanced standard button is labelled Display P3.
        assertEquals("Display P3", ((TextView) Screens.row(activity, "adv_nxt_screen")
                .findViewById(R.id.preference_radiobutton_standard)).getText().toString());
        // Adaptive tone is turned off before a different advanced mode is picked, to show the
        // choice survives the mode change.
        Screens.tap(activity, "adaptive_light");
        pick(activity, "adv_nxt_screen", R.id.preference_radiobutton_standard);
        dragToAQuarter(activity);
        int temperature = ProgramManager.getInstance().getHost().getColorModeInfo().currentMode.getTemperature();
        assertFalse(prefs.getBoolean("adaptive_light", true));
        // The trailing space after 48 keeps other type numbers that start with the same digits out
        // of the filter.
        List<String> sent = Screens.log().stream().filter(m -> m.contains("type = 48 ")).collect(Collectors.toList());
        // The last type-48 message must carry the dragged temperature. If adaptive tone had come
        // back on, a later send could override it.
        assertTrue(sent.toString(), sent.get(sent.size() - 1).contains("params = [" + temperature + "]"));

        Screens.tap(activity, "adaptive_light");
        pick(activity, "new_vivid_pref", R.id.preference_radiobutton_vivid);
        // Going to a basic mode and back to customize must restore adaptive tone as on, the value
        // the user left it at.
        pick(activity, "new_vivid_pref", R.id.preference_radiobutton_customize);
        assertTrue(prefs.getBoolean("adaptive_light", false));
    }

    /**
     * In an advanced mode the adaptive-tone switch (on by default) turns adaptive light on and off,
     * and the seek bar is disabled while it is on; pinned reading mode disables both.
     */
    @Test
    @Device("Boston")
    public void advancedControlsFollowAdaptiveLightAndReadingMode() {
        ScreenColorActivity activity = open(true, Iris3EnhanceService.class);
        pick(activity, "new_vivid_pref", R.id.preference_radiobutton_customize);
        Preference adaptive = activity.findPreference("adaptive_light");
        Preference seekBar = activity.findPreference("tct_screen_mode_preference");
        assertTrue(adaptive.isEnabled());
        // With adaptive tone on by default, the seek bar starts disabled.
        assertFalse(seekBar.isEnabled());

        Screens.tap(activity, "adaptive_light");
        assertFalse(prefs.getBoolean("adaptive_light", true));
        assertTrue(seekBar.isEnabled());

        // The seek bar's dots mark its track's ends and middle, wherever it is laid out.
        SeekBar bar = Screens.row(activity, "tct_screen_mode_preference").findViewById(R.id.color_seekbar);
        // Moving the bar to left 48 shows the dots are placed in the bar's own coordinates, not
        // its parent's.
        bar.layout(48, bar.getTop(), 48 + bar.getWidth(), bar.getBottom());
        List<Float> dots = new ArrayList<>();
        // The overridden drawCircle records each centre as x then y and draws nothing, so dots
        // lists the circles in drawing order.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots.add(cx);
                dots.add(cy);
            }
        });
        // The dots sit on the vertical centre of the progress drawable, offset by the top padding.
        float y = bar.getPaddingTop() + bar.getProgressDrawable().getBounds().centerY();
        // The expected order is middle, start, then end. With width 600 and padding 20 on each
        // side, the x values would be 300, 20 and 580.
        assertEquals(List.of(bar.getWidth() / 2f, y, (float) bar.getPaddingStart(), y,
                (float) bar.getWidth() - bar.getPaddingEnd(), y), dots);

        prefs.edit().putBoolean("reading_mode_always_enable", true).commit();
        Screens.idle();
        // A fresh screen is built so its controls are set from the pinned reading mode when they
        // are created.
        activity = Robolectric.buildActivity(ScreenColorActivity.class).setup().get();
        assertFalse(activity.findPreference("adaptive_light").isEnabled());
        assertFalse(activity.findPreference("tct_screen_mode_preference").isEnabled());
    }
}
