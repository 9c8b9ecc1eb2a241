/*
 * Pins the stored form of colour settings and the seek bar's progress-to-temperature mapping. It
 * covers the code each mode index is saved as, the defaults read before any save, and that the
 * command layers for Iris3, QDCM and MediaTek each map a saved code back to the exact ColorMode
 * that was saved. The mapping tests change temperatures on shared ColorMode constants and read
 * them back through setProgress and getProgress. The last test checks that the MediaTek constants
 * return to their middle step.
 */
package com.ralsalia.iris.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralsalia.iris.App;
import com.ralsalia.iris.mtk.MtkEnhanceController;
import com.ralsalia.iris.qdcm.QdcmController;
import com.ralsalia.iris.screencolor.util.ColorModePrefs;
import com.ralsalia.iris.util.AbsCmdWrapper;
import com.ralsalia.iris.util.ColorMode;
import com.ralsalia.iris.util.Iris3CmdUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

/**
 * The rules the colour screens rest on: the codes a mode is stored under and read back from, and
 * the seek bar's progress/temperature mapping.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ColorRulesTest {

    @Before
    public void qualcommTemperatures() {
        // Fixes DEFAULT_TEMPERATURE at 7350 when the colour classes load, as on a Qualcomm device.
        App.isQcom = true;
    }

    /**
     * Starts from empty default preferences, so the first checks show what the screens read before
     * anything is saved.
     */
    @Test
    public void storedCodesAndTheirRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertTrue(ColorModePrefs.isDefaultMode(prefs));
        // commit writes synchronously, so the next read sees the value without running a looper.
        prefs.edit().putBoolean("vivid_pref", false).commit();
        assertTrue(ColorModePrefs.isSoftMode(prefs));
        assertEquals(1, ColorModePrefs.getVividMode(context));

        // Pairs of {mode index, stored code}: for example, mode 1 is stored as 2 and mode 7 as 11.
        // Indexes -1 and 3 both fall back to code 1.
        int[][] modeToCode = {{-1, 1}, {0, 1}, {1, 2}, {2, 0}, {5, 10}, {6, 12}, {7, 11}, {3, 1}};
        for (int[] pair : modeToCode) {
            ColorModePrefs.saveColorMode(pair[0], prefs);
            assertEquals("mode " + pair[0], pair[1], ColorModePrefs.getVividMode(context));
        }
        // The loop's last save is mode 3, which is stored as 1. The advanced code still reads 11,
        // the same code that mode 7 maps to in the table.
        assertEquals(11, ColorModePrefs.getAdvVividMode(context));
        assertTrue(ColorModePrefs.isDefaultMode(prefs));

        // Before any temperature is saved, the vivid advanced mode reads the default while the
        // sRGB advanced mode reads 6500.
        assertEquals(AbsCmdWrapper.DEFAULT_TEMPERATURE, ColorModePrefs.getColorTemperature(context, ColorMode.ADV_QUAL_LCD_VIVID));
        assertEquals(6500, ColorModePrefs.getColorTemperature(context, ColorMode.ADV_QUAL_LCD_SRGB));
        ColorModePrefs.saveColorTemperature(5600, prefs);
        // A saved temperature replaces the default that vivid reported before the save.
        assertEquals(5600, ColorModePrefs.getColorTemperature(context, ColorMode.ADV_QUAL_LCD_VIVID));

        // Each platform's command layer reads the stored code back as the mode that was saved.
        String[] devices = {"Boston", "Irvine", "Oakland"};
        // Index i of layers belongs to devices[i]. The device is set before each layer's modes are
        // read, so the platform lookups see that device.
        AbsCmdWrapper[] layers = {Iris3CmdUtil.getInstance(), QdcmController.getInstance(), MtkEnhanceController.getInstance()};
        for (int i = 0; i < layers.length; i++) {
            ShadowBuild.setDevice(devices[i]);
            for (ColorMode mode : layers[i].getColorModeInfo().nColorModes) {
                ColorModePrefs.saveColorMode(mode.getMode(), prefs);
                // assertSame, not assertEquals: the lookup must return the very constant that was
                // saved.
                assertSame(devices[i], mode, layers[i].findColorMode(ColorModePrefs.getVividMode(context)));
                // The advanced-code round trip is checked only for the first two layers, Iris3 and
                // QDCM.
                if (mode.isAdvanced() && i < 2) {
                    assertSame(devices[i], mode, layers[i].findAdvColorMode(ColorModePrefs.getAdvVividMode(context)));
                }
            }
        }
    }

    @Test
    public void progressAndTemperatureMapping() {
        ColorMode vivid = ColorMode.ADV_QUAL_LCD_VIVID;
        assertEquals(4500, (int) vivid.minTemperature);
        assertEquals(10000, (int) vivid.maxTemperature);
        // The default temperature sits at the middle of the bar, each half scaled to its side.
        vivid.setTemperature(7350);
        // The bar spans 4500..10000, so its middle is (4500 + 10000) / 2 = 7250. The default 7350
        // is drawn there, not at its own position.
        assertEquals(7250, vivid.getProgress());
        vivid.setTemperature(8675);
        // 8675 lies halfway from 7350 to 10000. On the bar, the matching point is halfway from
        // 7250 to 10000, which is 8625, so the upper half is stretched linearly.
        assertEquals(8625, vivid.getProgress());
        vivid.setProgress(8625);
        // The inverse mapping takes progress 8625 back to exactly 8675, so a round trip loses no
        // degrees here.
        assertEquals(8675, vivid.getTemperature());
        vivid.setProgress(7250);
        assertEquals(7350, vivid.getTemperature());
        vivid.setProgress(4500);
        // The bar's ends map to the range ends unchanged: 4500 to 4500 and 10000 to 10000.
        assertEquals(4500, vivid.getTemperature());
        vivid.setProgress(10000);
        assertEquals(10000, vivid.getTemperature());

        ColorMode plain = ColorMode.QUAL_LCD_VIVID;
        plain.setProgress(5000);
        // For the non-advanced vivid mode, a progress of 5000 yields the default 7350.
        assertEquals(7350, plain.getTemperature());
        assertFalse(plain.isAdvanced());

        // MiraVision steps the gamma index 0..14 around 7.
        ColorMode mtk = ColorMode.ADV_MTK_LCD_SRGB;
        assertEquals(14, (int) mtk.maxTemperature);
        mtk.setProgress(3);
        // With a maximum of 14, the MediaTek mode uses progress as the temperature value directly:
        // 3 in gives 3 out.
        assertEquals(3, mtk.getTemperature());
    }

    @Test
    public void mtkConstantsGoBackToTheirMiddleStep() {
        ColorMode.ADV_MTK_LCD_VIVID.setTemperature(3);
        ColorMode.ADV_MTK_LCD_SRGB.setTemperature(3);
        // Called with null, this still puts both MediaTek advanced constants back to step 7.
        ColorMode.resetOthersToDefault(null);
        assertEquals(7, ColorMode.ADV_MTK_LCD_VIVID.getTemperature());
        assertEquals(7, ColorMode.ADV_MTK_LCD_SRGB.getTemperature());
        // The screen's "default" label on an advanced MiraVision mode.
        ColorMode.ADV_MTK_LCD_SRGB.setTemperature(3);
        // restoreDefault on a single constant gives the same step 7 as the bulk reset.
        ColorMode.ADV_MTK_LCD_SRGB.restoreDefault();
        assertEquals(7, ColorMode.ADV_MTK_LCD_SRGB.getTemperature());
    }
}
