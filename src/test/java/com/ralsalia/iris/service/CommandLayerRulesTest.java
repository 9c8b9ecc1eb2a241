/*
 * Checks the colour command layer's own guards on a Boston device, one rule per test. Most tests
 * build a new Iris3CmdUtil with newIris3, drive it directly or through preferences and Settings,
 * and read what reached the Iris3 HAL with sent. sent first drains the App's background looper,
 * then returns only the log lines written since its previous call for that tag. Each read
 * therefore checks one step and also clears the window, and an empty string means nothing was
 * sent. The last tests reach FeatureState, Iris6Enhancer and QdcmController instead, and the final
 * one is marked for an Irvine device.
 */
package com.ralsalia.iris.service;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.impl.Iris6Enhancer;
import com.ralsalia.iris.program.FeatureState;
import com.ralsalia.iris.program.ProgramFactory.ColorEngineType;
import com.ralsalia.iris.program.ProgramFactory.FeatureType;
import com.ralsalia.iris.program.ProgramFactory.ProgramType;
import com.ralsalia.iris.qdcm.QdcmController;
import com.ralsalia.iris.screencolor.util.ColorModePrefs;
import com.ralsalia.iris.util.ColorMode;
import com.ralsalia.iris.util.Iris3CmdUtil;
import com.ralsalia.iris.util.IrisCommandManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

/**
 * The command layer's own rules on a Boston device: the night-mode, reading-mode and enforce
 * guards, the colour-mode dedup, FeatureState's parsing and BaseProgram's routing. Each guard test
 * uses its own Iris3CmdUtil, so no state carries over from another test.
 */
@RunWith(DeviceTestRunner.class)
@Device("Boston")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CommandLayerRulesTest {
    private Application app;
    /**
     * Holds, per tag, how far earlier sent calls have read. It starts every tag at index 0, so the
     * first read returns everything logged so far; newIris3 relies on that to discard
     * initialisation output.
     */
    private final ServiceHarness.StandInLog log = new ServiceHarness.StandInLog();

    @Before
    public void startBoston() {
        // With LazyApplication ON, the application is created on first access. App.isQcom is
        // therefore set before RuntimeEnvironment.getApplication(), so it is already in place when
        // App is created.
        App.isQcom = true;
        app = RuntimeEnvironment.getApplication();
    }

    /** What the HAL stand-in logged under the tag since the last call, queued commands included. */
    private String sent(String tag) {
        // Only the background looper is idled here, never the main one. Commands that App queued
        // on it are logged before the log is read.
        shadowOf(((App) app).getBackgroundLooper()).idle();
        return log.since(tag);
    }

    private Iris3CmdUtil newIris3() {
        // new gives an object of its own per test, never the one Iris3CmdUtil.getInstance()
        // returns.
        Iris3CmdUtil iris = new Iris3CmdUtil() { };
        iris.initialize(app);
        // Discards what initialize sent, so each test's first read sees only its own commands.
        sent("IrisHalIris3");
        return iris;
    }

    private void pref(String key, boolean value) {
        // Unlike ServiceHarness.pref, this idles no looper; the next sent call drains the
        // background one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    @Test
    public void nightModeRefusesEnhancementsUntilModesAreRefreshed() {
        Iris3CmdUtil iris = newIris3();
        iris.disableOnNightMode();
        // Drops what disableOnNightMode itself sent, so the empty check below covers only the five
        // calls after it.
        sent("IrisHalIris3");
        iris.openMultimediaEnhancement();
        iris.openSunshineScreen();
        iris.openAutoSdrToHdr();
        iris.setSdr2HdrEnable(false);
        iris.reset();
        // Empty means none of the five calls reached the HAL while night mode held, reset
        // included.
        assertEquals("", sent("IrisHalIris3"));

        // refreshModes lifts the block; its output must hold the type 0 command with 2 and the
        // type 258 command with 1.
        iris.refreshModes();
        String refreshed = sent("IrisHalIris3");
        assertThat(refreshed, containsString("type = 0 params = [2]"));
        assertThat(refreshed, containsString("type = 258 params = [1]"));
    }

    @Test
    public void readingModeBlocksSdrToHdrAndStaysWhilePinned() {
        Iris3CmdUtil iris = newIris3();
        iris.openReadingMode();
        // Opening sends type 36 with 1 and mirrors the state into Settings.System
        // iris_readingmode. The -1 default shows whether the key was written at all.
        assertThat(sent("IrisHalIris3"), containsString("type = 36 params = [1]"));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "iris_readingmode", -1));
        // With reading mode open, neither SDR-to-HDR call sends anything.
        iris.setSdr2HdrEnable(false);
        iris.openAutoSdrToHdr();
        assertEquals("", sent("IrisHalIris3"));

        // While reading_mode_always_enable is true, closeReadingMode keeps reading mode on, so no
        // type 36 command is logged.
        pref("reading_mode_always_enable", true);
        iris.closeReadingMode();
        assertThat(sent("IrisHalIris3"), not(containsString("type = 36")));
        pref("reading_mode_always_enable", false);
        // Once the pin is cleared, the same call sends type 36 with 0 and writes 0 to
        // iris_readingmode.
        iris.closeReadingMode();
        assertThat(sent("IrisHalIris3"), containsString("type = 36 params = [0]"));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "iris_readingmode", -1));
    }

    @Test
    public void sdrToHdrIsEnforcedOnceAndOnlyWithThePreference() {
        Iris3CmdUtil iris = newIris3();
        // Without the sdr_to_hdr preference, both enforcing and closing enforcement are silent.
        pref("sdr_to_hdr", false);
        iris.setSdr2HdrEnable(true);
        assertEquals("", sent("IrisHalIris3"));
        iris.closeEnforceSdrToHdr();
        assertEquals("", sent("IrisHalIris3"));

        pref("sdr_to_hdr", true);
        // With the preference set, the first call sends type 42 with 1. A further
        // setSdr2HdrEnable, even with false, sends nothing and leaves displaySrgb true.
        iris.setSdr2HdrEnable(true);
        assertThat(sent("IrisHalIris3"), containsString("type = 42 params = [1]"));
        iris.setSdr2HdrEnable(false);
        assertEquals("", sent("IrisHalIris3"));
        assertTrue(iris.displaySrgb());
        // Closing enforcement sends type 91 with 3 and clears displaySrgb.
        iris.closeEnforceSdrToHdr();
        assertThat(sent("IrisHalIris3"), containsString("type = 91 params = [3]"));
        assertFalse(iris.displaySrgb());
    }

    @Test
    public void colourModeIsAppliedOnlyWhenModeTemperatureOrAdapterChanges() {
        Iris3CmdUtil iris = newIris3();
        // The first OLED_SRGB sends type 40 with 1, and repeating the same mode sends nothing.
        iris.setColorMode(ColorMode.OLED_SRGB);
        assertThat(sent("IrisHalIris3"), containsString("type = 40 params = [1]"));
        iris.setColorMode(ColorMode.OLED_SRGB);
        assertEquals("", sent("IrisHalIris3"));

        // setTemperature changes the ColorMode constant itself, so the 6000 here is read by
        // setColorMode. The same mode at the same temperature then sends nothing.
        ColorMode.ADV_OLED_SRGB.setTemperature(6000);
        iris.setColorMode(ColorMode.ADV_OLED_SRGB);
        assertThat(sent("IrisHalIris3"), containsString("type = 48 params = [6000]"));
        iris.setColorMode(ColorMode.ADV_OLED_SRGB);
        assertEquals("", sent("IrisHalIris3"));
        // Changing only the temperature, 6000 to 5500, resends type 48 with 5500 but no type 40
        // mode command.
        ColorMode.ADV_OLED_SRGB.setTemperature(5500);
        iris.setColorMode(ColorMode.ADV_OLED_SRGB);
        String temperatureOnly = sent("IrisHalIris3");
        assertThat(temperatureOnly, containsString("type = 48 params = [5500]"));
        assertThat(temperatureOnly, not(containsString("type = 40")));
    }

    @Test
    public void featureStateReadsTheEngineOrDeviceArray() {
        // A QDCM FeatureState reports CABC off until setEnabled(true) and on after it. Auto colour
        // temperature stays off even when enabled, so the answer needs both the flag and the
        // feature being listed.
        FeatureState qdcm = FeatureState.create(app, ColorEngineType.TYPE_QDCM);
        assertFalse("off until enabled", FeatureState.isCabcOn(qdcm));
        qdcm.setEnabled(true);
        assertTrue(FeatureState.isCabcOn(qdcm));
        assertFalse(FeatureState.isAutoColorTemperatureOn(qdcm));

        // With TYPE_ROM, visual enhancement reads off even when enabled.
        FeatureState none = FeatureState.create(app, ColorEngineType.TYPE_ROM);
        none.setEnabled(true);
        assertFalse(FeatureState.isVisualEnhancementOn(none));

        // An array named after the device wins over the engine's: "miravision" has no CABC.
        ShadowBuild.setDevice("miravision");
        // Same QDCM engine as above, created after setDevice. Only the device name differs, yet
        // CABC now reads off and SDR-to-HDR reads on.
        FeatureState device = FeatureState.create(app, ColorEngineType.TYPE_QDCM);
        device.setEnabled(true);
        assertFalse(FeatureState.isCabcOn(device));
        assertTrue(FeatureState.isSdr2HdrOn(device));
    }

    @Test
    public void programRoutesEachFeatureToItsHighestSupport() {
        // Video enhancement must route to IrisCommandManager's singleton and the controller to
        // Iris3CmdUtil's. Ultra dimming has no feature at all, so getFeature returns null.
        Iris6Enhancer program = new Iris6Enhancer(app, ProgramType.TYPE_QCOMM_IRIS6);
        program.initialize(app);
        assertSame(IrisCommandManager.getInstance(), program.getFeature(FeatureType.TYPE_VIDEO_ENHANCE).getEnhancer());
        assertSame(Iris3CmdUtil.getInstance(), program.getController().getEnhancer());
        assertNull(program.getFeature(FeatureType.TYPE_ULTRA_DIMMING));

        // Drains both HAL tags, so the reads below hold only what setSdr2HdrEnable sent.
        sent("IrisHalIris3");
        sent("IrisHalIris6");
        program.setSdr2HdrEnable(true);
        // SDR-to-HDR goes out as type 42 with 1 on Iris6 only; the Iris3 log stays empty.
        assertThat(sent("IrisHalIris6"), containsString("type = 42 params = [1]"));
        assertEquals("", sent("IrisHalIris3"));
    }

    @Test
    public void enforcedSdrToHdrOutlivesSunshineAndEndsForReadingAndNightMode() {
        Iris3CmdUtil iris = newIris3();
        pref("sdr_to_hdr", true);
        iris.setSdr2HdrEnable(true);
        iris.openSunshineScreen();
        // Drains the enforcement and sunshine output, leaving only what closeSunshineScreen sends.
        // That output must not include a type 42 command.
        sent("IrisHalIris3");
        iris.closeSunshineScreen();
        assertThat(sent("IrisHalIris3"), not(containsString("type = 42")));

        // A reading-mode change ends enforcement, which shows as displaySrgb turning false.
        iris.onReadingModeChanged(true);
        assertFalse(iris.displaySrgb());

        // Night mode switches multimedia enhancement off; closing enforcement then leaves it off,
        // so refreshing the modes opens it again.
        iris.setSdr2HdrEnable(true);
        iris.disableOnNightMode();
        iris.closeEnforceSdrToHdr();
        // Drops what the three calls sent, so only refreshModes' output is checked.
        sent("IrisHalIris3");
        iris.refreshModes();
        assertThat(sent("IrisHalIris3"), containsString("type = 0 params = [2]"));
    }

    @Test
    public void advancedModeIsAppliedWhenOnlyTheModeChanges() {
        Iris3CmdUtil iris = newIris3();
        iris.setColorMode(ColorMode.OLED_P3);
        // Drains the OLED_P3 output, so the check below sees only the switch to ADV_OLED_P3.
        sent("IrisHalIris3");
        // Same 6500 and adapter as OLED_P3: the advanced handler still sends the temperature.
        iris.setColorMode(ColorMode.ADV_OLED_P3);
        assertThat(sent("IrisHalIris3"), containsString("type = 48 params = [6500]"));
    }

    @Test
    @Device("Irvine")
    public void qdcmStartWithDefaultAdvancedVividReadsPreferences() {
        // Stored before the colour service connects, which App's start has asked for.
        ColorModePrefs.saveColorMode(5, PreferenceManager.getDefaultSharedPreferences(app));
        // Idling the main looper runs the queued onConnected, which b_2.a posts there. After that,
        // QdcmController must report enhancement on and taken from preferences.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(QdcmController.getInstance().isEnhanceEnabled());
        assertTrue(QdcmController.getInstance().isEnhancedByPreference());
    }
}
