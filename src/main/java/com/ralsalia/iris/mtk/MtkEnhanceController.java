/*
 * Drives a MediaTek display's picture-quality engine through static PictureQuality calls. It turns
 * feature requests (multimedia enhancement, SDR-to-HDR, reading mode, sunshine screen, color
 * modes, camera foreground) into picture-mode, index and AAL writes. Most command methods record
 * their name in state, then check state flags before writing, so a repeated open or close usually
 * does nothing. Night mode blocks every open path, and reading mode blocks color and gamma writes.
 * Reading mode is mirrored into two Settings.System keys and sunshine screen into a system
 * property.
 */
package com.ralsalia.iris.mtk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.mediatek.pq.PictureQuality;
import com.ralsalia.iris.App;
import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.program.ProgramFactory;
import com.ralsalia.iris.screencolor.util.ColorModePrefs;
import com.ralsalia.iris.util.AbsCmdWrapper;
import com.ralsalia.iris.util.AppListManager;
import com.ralsalia.iris.util.ColorMode;
import com.ralsalia.iris.util.BaseCmdState;
import com.ralsalia.iris.util.IrisDefaultMode;

/**
 * Display-enhancement control built on PictureQuality; per-feature state lives in state, the
 * IrisDefaultMode that createState gives. initialize must run before any other method.
 */
public class MtkEnhanceController extends AbsCmdWrapper {

    private SharedPreferences prefs;
    private ContentResolver resolver;

    private static MtkEnhanceController instance;
    /**
     * Taken only by closeMultimediaEnhancement, so it serializes concurrent close calls with each
     * other and with nothing else here.
     */
    private final Object lock=new Object();

    private MtkEnhanceController() {
    }

    @Override
    protected BaseCmdState createState() {
        return new IrisDefaultMode();
    }

    /**
     * Lazily creates the single controller that MtkReadingModeController.getEnhancer hands out; it
     * still needs initialize before use.
     */
    public static MtkEnhanceController getInstance() {
        if (instance == null) {
            instance = new MtkEnhanceController();
        }
        return instance;
    }

    /**
     * Switches to picture mode 2 only when another mode is active, then sets contrast, saturation
     * and brightness to 7 and sharpness to 2. Gamma is left alone, unlike
     * openMultimediaEnhancement, which uses 8, sharpness 3 and gamma 8.
     */
    private void applyVividParams() {
        recordCommand("modifyVividParam& cuurent default step =" + PictureQuality.getDefaultOffTransitionStep() + " && " + PictureQuality.getDefaultOnTransitionStep());
        if (PictureQuality.getPictureMode() != 2)
            PictureQuality.setPictureMode(2, PictureQuality.getDefaultOnTransitionStep());

        PictureQuality.setContrastIndex(7, PictureQuality.getDefaultOnTransitionStep());
        PictureQuality.setSaturationIndex(7, PictureQuality.getDefaultOnTransitionStep());
        PictureQuality.setSharpnessIndex(2);
        PictureQuality.setPicBrightnessIndex(7, PictureQuality.getDefaultOnTransitionStep());
    }

    // Only flag 4 is handled; bit 2 is always kept in the resulting AAL function value.
    private static void setAalFunction(int flag, boolean on) {
        if (flag == 4) {
            // With on, 2 | 4 gives 6; with off, 2 & ~4 gives 2. The value is stored in the
            // property before it is pushed to the driver.
            int function = 2;
            function = on ? (function | flag) : (function & ~flag);
            SystemProperties.set("persist.sys.aal.function", Integer.toString(function));
            PictureQuality.setAALFunction(function);
        }
    }

    /**
     * Each call overwrites lastCmdName, so the debug line shows the previous command next to the
     * new one.
     */
    private void recordCommand(String cmd) {
        if (App.debugEnabled) {
            Log.w("nxt@MiravisionCmdUtil", "SET A IRIS CMD from last setp " + state.getLastCmdName() + " to " + cmd);
        }
        state.setLastCmdName(cmd);
    }

    private void logSkippedCmd(String cmd) {
        if (App.debugEnabled) {
            Log.d("nxt@MiravisionCmdUtil", "not access cmd because ," + cmd);
        }
    }

    // Values above 14 are scaled down by 1000 and capped at 14.
    private int clampGammaIndex(int index) {
        // Example: 8000 / 1000 gives 8, returned as is; 20000 gives 20, capped to 14; 15 gives 0.
        // Values up to 14, negatives included, pass through unchanged.
        if (index > 14) {
            index /= 1000;
            if (index >= 14) {
                return 14;
            }
        }
        return index;
    }

    public void resetGamma() {
        PictureQuality.setGammaIndex(PictureQuality.getGammaIndexRange().defaultValue);
    }

    @Override
    public ColorMode findColorMode(int vividMode) {
        ColorMode mode;
        switch (vividMode) {
            case 10:
                mode = ColorMode.ADV_MTK_LCD_VIVID;
                break;
            case 11:
                mode = ColorMode.ADV_MTK_LCD_SRGB;
                break;
            case 1:
                mode = ColorMode.MTK_LCD_VIVID;
                break;
            case 0:
                mode = ColorMode.MTK_LCD_SRGB;
                break;
            default:
                mode = ColorMode.MTK_LCD_VIVID;
        }
        return mode;
    }

    @Override
    public void openMultimediaEnhancement() {
        recordCommand("openMultiMediaEnhancementInternal is open ?= " + state.isMultimediaEnhancementOpened() + " is night = " + state.isNightMode() + " isViVidMode " + ColorModePrefs.isDefaultMode(prefs));
        // The opened flag and night mode gate the writes, but vivid is set to true even when they
        // are skipped.
        if (!state.isMultimediaEnhancementOpened() && !state.isNightMode()) {
            state.setMultimediaEnhancementOpened(true);
            if (PictureQuality.getPictureMode() != 2)
                PictureQuality.setPictureMode(2, PictureQuality.getDefaultOnTransitionStep());

            PictureQuality.setContrastIndex(8, PictureQuality.getDefaultOnTransitionStep());
            PictureQuality.setSaturationIndex(8, PictureQuality.getDefaultOnTransitionStep());
            PictureQuality.setSharpnessIndex(3);
            PictureQuality.setGammaIndex(8);
            PictureQuality.setPicBrightnessIndex(8, PictureQuality.getDefaultOnTransitionStep());
        }
        state.setVivid(true);
    }

    @Override
    public void initialize(Context ctx) {
        super.initialize(ctx);
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        resolver = ctx.getContentResolver();
        // Applies the saved color mode at once, unless state already reports night or reading
        // mode.
        restoreSavedScreenColor();
        // Dark mode holds when the configuration's night bits equal UI_MODE_NIGHT_YES; nothing in
        // this class updates it later.
        state.setOnDarkMode((ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES);
    }

    @Override
    public void onPackageChanged(String imagePkg) {
        state.setImagePkgForeground(AppListManager.getInstance()
                .isAppInList(imagePkg, "image/*"));
    }

    @Override
    public boolean isSupported(ProgramFactory.FeatureType featureType) {
        boolean result = false;
        // Auto temperature and reading mode report false, seven feature types report true, and
        // every other type is left to the superclass.
        switch (featureType) {
            case TYPE_AUTO_TEMPERATURE:
            case TYPE_READINGMOE:
                result = false;
                break;
            case TYPE_MANUAL_COLOR_TEMPERATURE:
            case TYPE_VISUAL_ENHANCE:
            case TYPE_VIDEO_ENHANCE:
            case TYPE_SCREENMODE:
            case TYPE_SUNSHINE_SCRENN:
            case TYPE_CABC:
            case TYPE_ULTRA_DIMMING:
                return true;
            default:
                return super.isSupported(featureType);

        }
        return result;
    }

    @Override
    public void closeSunshineScreen() {
        recordCommand("closeSunshineScreen");
        if (state.isSunshineScreen()) {
            setAalFunction(4, false);
            state.setSunshineScreen(false);
        }
    }

    @Override
    protected void applyAdvVivid(ColorMode mode) {
        super.applyAdvVivid(mode);
        // After the superclass applies the mode, the mode's temperature becomes the gamma index,
        // and setManualScreenColor skips that in reading or night mode.
        setManualScreenColor(mode.getTemperature());
    }

    @Override
    public void setSdr2HdrEnable(boolean isEnforced) {
        recordCommand("enforceSDRToHDR");
        // Enforcement must not already be on, enhancement must be enabled, and reading and night
        // mode must both be off; otherwise only a debug line is logged.
        if (!state.isEnforceSdrToHdr() && isEnhanceEnabled()
                && !state.isOnReadingMode() && !state.isNightMode()) {
            PictureQuality.setColorEffectIndex(1);
            PictureQuality.setDynamicContrastIndex(1);
            state.setEnforceSdrToHdr(true);
        } else {
            logSkippedCmd("isEnforceSDRToHDR need to be false and value = " +
                    state.isEnforceSdrToHdr() + " && isMultimediaEnhancementOpend need to be true value = " +
                    isMultimediaEnhanced() + " && isOnReadingmode need to be false and  value = " + state.isOnReadingMode() + "&& isnight need to be false value = " + state.isNightMode());
        }
    }

    @Override
    public void openReadingMode() {
        recordCommand("openReadingMode");
        if (!state.isOnReadingMode() && !state.isNightMode()) {
            // Both keys go to 1, and MtkReadingModeController.isReadingModeOn reads the first
            // back. Auto SDR-to-HDR is switched off, and openAutoSdrToHdr refuses to reopen it
            // while reading mode is on.
            Settings.System.putInt(resolver, "reading_mode_always_enable", 1);
            Settings.System.putInt(resolver, "iris_readingmode", 1);
            state.setOnReadingMode(true);
            closeAutoSdrToHdr();
        }
    }

    protected void setManualScreenColor(int temperature) {
        if (state.isOnReadingMode() || state.isNightMode()) {
            Log.e("nxt@MiravisionCmdUtil", "error setManualScreenColor! isOnReadingmode = " + state.isOnReadingMode() + " isNightMode= "
                    + state.isNightMode() + " isvivid = " + ColorModePrefs.isDefaultMode(prefs));
            return;
        }
        PictureQuality.setGammaIndex(clampGammaIndex(temperature));
    }

    @Override
    public void setHdrEnabled(boolean enabled) {
    }

    @Override
    protected void applyAdvSrgb(ColorMode mode) {
        super.applyAdvSrgb(mode);
        setManualScreenColor(mode.getTemperature());
    }

    @Override
    public void openSunshineScreen() {
        recordCommand("openSunshineScreen");
        if (!state.isNightMode() && !state.isSunshineScreen()) {
            state.setSunshineScreen(true);
            setAalFunction(4, true);
        }
    }

    @Override
    public void setP3ByCamera(boolean foreground) {
        // A command is recorded only when the camera state changes. Coming to the foreground
        // applies the vivid parameters. Leaving restores the current color mode with override
        // false, so it is reapplied even in night or reading mode.
        if (foreground) {
            recordCommand("onCameraFreground is " + foreground);
            if (!state.isCameraForeground()) {
                state.setCameraForeground(true);
                displayNative();
            }
        } else if (state.isCameraForeground()) {
            recordCommand("onCameraFreground is " + foreground);
            state.setCameraForeground(false);
            restoreSavedColor(false);
        }
    }

    @Override
    public void closeReadingMode() {
        recordCommand("closeReadingmode");
        // Reading mode stays on while the always-enable preference is set; otherwise both keys go
        // back to 0 and the saved color returns.
        boolean isReadingModeAlwaysOn = IrisEnhanceActivity.isReadingModeAlwaysEnable(prefs);
        if (state.isOnReadingMode() && !isReadingModeAlwaysOn) {
            state.setOnReadingMode(false);
            Settings.System.putInt(resolver, "reading_mode_always_enable", 0);
            Settings.System.putInt(resolver, "iris_readingmode", 0);
            restoreSavedScreenColor();
        }
    }

    @Override
    public void disableOnNightMode() {
        setNightModeEnabled(true);
        recordCommand("disableOnNightModeActivated");
        // Enhancement is marked closed without writing any indexes, auto SDR-to-HDR effects are
        // cleared if on, and gamma returns to the range default.
        state.setMultimediaEnhancementOpened(false);
        closeAutoSdrToHdr();
        resetGamma();
    }

    @Override
    public void closeEnforceSdrToHdr() {
        recordCommand("closeEnforceSDRToHDR" + displaySrgb());
        // Nothing changes unless displaySrgb returns true; then effect and dynamic contrast go to
        // 0 and the saved color is restored.
        if (displaySrgb()) {
            state.setEnforceSdrToHdr(false);
            PictureQuality.setColorEffectIndex(0);
            PictureQuality.setDynamicContrastIndex(0);
            restoreSavedScreenColor();
            // The flag is inverted first so the guard in the called method passes: an open
            // enhancement is reapplied through openMultimediaEnhancement, a closed one goes
            // through closeMultimediaEnhancement.
            if (state.isMultimediaEnhancementOpened()) {
                state.setMultimediaEnhancementOpened(false);
                openMultimediaEnhancement();
            } else {
                state.setMultimediaEnhancementOpened(true);
                closeMultimediaEnhancement();
            }
        }
    }

    @Override
    public void closeAutoSdrToHdr() {
        if (state.isOnSdrToHdr()) {
            recordCommand("closeAutoSdrToHdr");
            PictureQuality.setColorEffectIndex(0);
            PictureQuality.setDynamicContrastIndex(0);
            state.setOnSdrToHdr(false);
        }
    }

    public void restoreSavedColor(boolean override) {
        recordCommand("openSavedScreenColor");
        // With override true the saved mode is applied only outside night and reading mode; with
        // override false it is always applied.
        if ((!state.isNightMode() && !state.isOnReadingMode()) || !override) {
            applyModeByType(state.getCurrentColorMode());
            return;
        }
    }

    @Override
    public void openAutoSdrToHdr() {
        recordCommand("openAutoSdrToHdr");
        // A foreground game blocks the feature before any flag check, and the refusal is logged
        // only when App.debugEnabled is set.
        if (state.isGamePkgForeground()) {
            if (App.debugEnabled) {
                Log.i("nxt@MiravisionCmdUtil", " game can't enable autosdrtohdr");
            }
            return;
        }
        if (!state.isOnSdrToHdr() && !isReadingModeOn() && !state.isNightMode()) {
            PictureQuality.setColorEffectIndex(1);
            PictureQuality.setDynamicContrastIndex(1);
            state.setOnSdrToHdr(true);
        }
    }

    @Override
    public void restoreSavedScreenColor() {
        restoreSavedColor(true);
    }

    @Override
    public void closeMultimediaEnhancement() {
        synchronized(lock){
            recordCommand("closeMultimediaEnhancementInternal");
            // Reapplies the current color mode over the enhancement indexes, but only while
            // enhancement is open and night mode is off.
            if (state.isMultimediaEnhancementOpened() && !state.isNightMode()) {
                applyModeByType(state.getCurrentColorMode());
                state.setMultimediaEnhancementOpened(false);
            }
        }
    }

    @Override
    public void refreshModes() {
        // Night mode is cleared first: openAutoSdrToHdr refuses while it is set.
        setNightModeEnabled(false);
        if (isMultimediaEnhanced()) {
            openMultimediaEnhancement();
        }
        if (IrisEnhanceActivity.isSdrToHdr(prefs)) {
            openAutoSdrToHdr();
        }
        // Runs last, so the saved color mode is applied after the enhancement and SDR-to-HDR steps
        // unless night or reading mode is on.
        restoreSavedScreenColor();
    }

    @Override
    protected void displayNative() {
        recordCommand("displayNative");
        state.setVivid(true);
        if (!state.isOnReadingMode() && !state.isNightMode()) {
            applyVividParams();
        }
    }

    @Override
    protected void applySrgbMode() {
        recordCommand("displaySRGB");
        state.setVivid(false);
        if (!isReadingModeOn() && !state.isNightMode()) {
            // Sharpness goes to 0 only when the picture mode actually changes; if mode 0 is
            // already set, nothing is written.
            if (PictureQuality.getPictureMode() != 0) {
                PictureQuality.setPictureMode(0);
                PictureQuality.setSharpnessIndex(0);
            }
        }
    }

    @Override
    public ColorMode[] getNColorModes() {
        // A new four-element array is built on each call.
        return new ColorMode[]{
                ColorMode.MTK_LCD_VIVID,
                ColorMode.MTK_LCD_SRGB,
                ColorMode.ADV_MTK_LCD_VIVID,
                ColorMode.ADV_MTK_LCD_SRGB,
        };
    }
}
