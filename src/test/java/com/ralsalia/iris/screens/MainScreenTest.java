/*
 * Drives the main preference screen, IrisEnhanceActivity, on each platform. A shared helper starts
 * the platform's service and builds the screen. It then checks the screen's entries, taps the
 * SDR-to-HDR switch, and looks in the log for the platform's command. It also checks where the
 * reading-mode and night-display action areas lead, and that the screen-colour entry opens
 * ScreenColorActivity. Two more tests cover how switches follow Settings.System and
 * Settings.Secure values, and how disabling slots of the FeatureState held by ProgramManager
 * removes switches when the screen is built.
 */
package com.ralsalia.iris.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.Iris3EnhanceService;
import com.ralsalia.iris.Iris6EnhanceService;
import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.MiravisionEnhanceService;
import com.ralsalia.iris.QdcmEnhanceService;
import com.ralsalia.iris.R;
import com.ralsalia.iris.program.FeatureState;
import com.ralsalia.iris.program.ProgramManager;
import com.ralsalia.iris.readingmode.ReadingmodeActivity;
import com.ralsalia.iris.screencolor.ScreenColorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;

/**
 * The launcher screen on each platform: its entries, a switch whose change the running service
 * sends to the hardware stand-in, the action areas, the screen-colour entry; then the rules it
 * rests on (sync with system settings, removal of unsupported switches).
 */
@RunWith(DeviceTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainScreenTest {
    /**
     * Keys every platform's main screen must show when all features are supported.
     */
    private static final String[] KEYS = {"display_demo", "screen_color", "multimedia_enhancement",
            "sdr_to_hdr", "sunlight_display", "reading_mode_always_enable", "night_display"};

    /**
     * command is a substring expected in the log after the SDR-to-HDR tap. readingTarget is either
     * a class name or an intent action, depending on how the platform opens reading mode.
     */
    private void assertMainScreen(boolean qcom, Class<? extends Service> service,
                                  String command, String readingTarget) {
        // start clears the log after the service's own startup, so only messages caused by the
        // taps below can match command.
        App app = Screens.start(qcom, service);
        IrisEnhanceActivity activity = Robolectric.buildActivity(IrisEnhanceActivity.class).setup().get();
        for (String key : KEYS) {
            assertNotNull(key, activity.findPreference(key));
        }
        // The single header view is the list header above the entries.
        assertEquals(1, activity.getListView().getHeaderViewsCount());

        Screens.tap(activity, "sdr_to_hdr");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sdr_to_hdr", true));
        // The full log is the failure message, so a mismatch shows what was actually sent.
        assertTrue(Screens.log().toString(), Screens.log().stream().anyMatch(m -> m.contains(command)));

        // The click goes to the row's rel_widget area, which starts an activity instead of
        // toggling the switch.
        Screens.row(activity, "reading_mode_always_enable").findViewById(R.id.rel_widget).performClick();
        Intent reading = shadowOf(activity).getNextStartedActivity();
        // Iris3 and Iris6 start an explicit component, while QDCM and MediaTek start an implicit
        // action, so the check compares whichever one the intent carries.
        assertEquals(readingTarget, reading.getComponent() != null ? reading.getComponent().getClassName() : reading.getAction());
        Screens.row(activity, "night_display").findViewById(R.id.rel_widget).performClick();
        // getNextStartedActivity consumes the intents in order, so this reads the night-display
        // intent and not the reading-mode one.
        assertEquals(Settings.ACTION_NIGHT_DISPLAY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        Screens.tap(activity, "screen_color");
        assertEquals(ScreenColorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Device("Boston")
    public void iris3MainScreen() {
        // The boolean is true on the three Qualcomm-based devices and false on Oakland, the
        // MediaTek one.
        assertMainScreen(true, Iris3EnhanceService.class,
                "IrisHalIris3: irisConfigureSet type = 258 params = [2]", ReadingmodeActivity.class.getName());
    }

    @Test
    @Device("Ottawa")
    public void iris6MainScreen() {
        assertMainScreen(true, Iris6EnhanceService.class,
                "IrisHalIris6: configure type = 258 params = [2]", ReadingmodeActivity.class.getName());
    }

    @Test
    @Device("Irvine")
    public void qdcmMainScreen() {
        assertMainScreen(true, QdcmEnhanceService.class,
                "IrisExt: setDisplaySdr2HdrEnable true -> false", "android.settings.READINGMODE_SETTINGS");
    }

    @Test
    @Device("Oakland")
    public void mtkMainScreen() {
        assertMainScreen(false, MiravisionEnhanceService.class,
                "PictureQuality: setColorEffectIndex 1 -> 0", "android.settings.READINGMODE_SETTINGS");
    }

    /**
     * Switches follow the system settings behind them: reading mode pinned by the system stays on
     * across resumes (QDCM reads it from Settings.System), sunshine off turns the sunlight switch
     * off, night display on turns its switch on, and either disables the other entries.
     */
    @Test
    @Device("Irvine")
    public void switchesFollowSystemSettings() {
        // The QDCM service is needed because, as the method comment says, it reads reading mode
        // from Settings.System.
        App app = Screens.start(true, QdcmEnhanceService.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, "sunshine_enable_setting", 0);
        // The system value and the preference are both set to on, so the check after resume shows
        // the switch was not turned off by re-syncing.
        Settings.System.putInt(resolver, "reading_mode_always_enable", 1);
        prefs.edit().putBoolean("reading_mode_always_enable", true).commit();
        ActivityController<IrisEnhanceActivity> controller = Robolectric.buildActivity(IrisEnhanceActivity.class).setup();
        // Pausing and resuming runs the screen's resume-time sync against the system settings
        // written above.
        controller.pause().resume();
        IrisEnhanceActivity activity = controller.get();
        assertTrue(prefs.getBoolean("reading_mode_always_enable", false));
        assertFalse(prefs.getBoolean("sunlight_display", true));
        // With reading mode pinned, screen colour is disabled, yet night display stays enabled.
        assertFalse(activity.findPreference("screen_color").isEnabled());
        assertTrue(activity.findPreference("night_display").isEnabled());

        Settings.System.putInt(resolver, "reading_mode_always_enable", 0);
        prefs.edit().putBoolean("reading_mode_always_enable", false).commit();
        // No resume or idle runs here, so screen colour is re-enabled by reacting to the
        // preference commit itself.
        assertTrue(activity.findPreference("screen_color").isEnabled());
        Settings.Secure.putInt(resolver, Settings.Secure.NIGHT_DISPLAY_ACTIVATED, 1);
        // The night-display change reaches the screen through a settings observer, which only runs
        // when the loopers are idled.
        Screens.idle();
        assertTrue(prefs.getBoolean("night_display", false));
        // With night display on, the multimedia switch is disabled.
        assertFalse(activity.findPreference("multimedia_enhancement").isEnabled());
    }

    /**
     * The support array decides which switches stay: a disabled slot removes its switch, and the
     * SDR-to-HDR switch goes only when both video and game enhancement are off. The screen alone
     * runs: the service routes by these slots and needs them supported.
     */
    @Test
    @Device("Oakland")
    public void unsupportedFeaturesLoseTheirSwitches() throws Exception {
        // No service is created, so the screen runs alone against the device's FeatureState.
        Screens.start(false, null);
        FeatureState state = ProgramManager.getInstance().getHost().getController().getFeatureState();
        disable(state, "sunshineDisplay");
        disable(state, "sdr2Hdr");
        // Slots are read when the screen is built, so the changes must be made before setup.
        IrisEnhanceActivity activity = Robolectric.buildActivity(IrisEnhanceActivity.class).setup().get();
        assertNull(activity.findPreference("sunlight_display"));
        // With only sdr2Hdr disabled, the SDR-to-HDR switch stays, because one of the two
        // enhancements it depends on is still supported.
        assertNotNull(activity.findPreference("sdr_to_hdr"));
        assertNotNull(activity.findPreference("multimedia_enhancement"));

        disable(state, "extraFeature");
        disable(state, "visualEnhancement");
        disable(state, "readingMode");
        // The screen is rebuilt because removal happens when the screen is built; the activity
        // already open keeps its rows.
        activity = Robolectric.buildActivity(IrisEnhanceActivity.class).setup().get();
        for (String key : new String[]{"sdr_to_hdr", "multimedia_enhancement", "reading_mode_always_enable"}) {
            assertNull(key, activity.findPreference(key));
        }
        assertNotNull(activity.findPreference("night_display"));
        // Night display and screen colour do not depend on any of the disabled slots, so they
        // remain.
        assertNotNull(activity.findPreference("screen_color"));
    }

    /** Sets one slot of the device's support array to unsupported, as a device array with 0 there. */
    private static void disable(FeatureState state, String slot) throws Exception {
        // slot must match a declared field name exactly; otherwise getDeclaredField throws
        // NoSuchFieldException, hence the throws clause.
        Field field = FeatureState.class.getDeclaredField(slot);
        field.setAccessible(true);
        field.set(state, FeatureState.FeatureStatus.FEATURE_STATUS_DISABLE);
    }
}
