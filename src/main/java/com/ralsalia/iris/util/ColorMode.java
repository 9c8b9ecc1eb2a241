/*
 * Display color modes for three panel families, each basic constant (mode below 5) having an
 * advanced twin. The constructor fixes each constant's slider range from its default temperature
 * and mode. The default methods and fromMode pick a constant from App.isSpecialModel and
 * App.isQcom, and findByMode searches a caller's array. Advanced constants accept writes through
 * setTemperature and setProgress, which goes through mapProgressToTemperature, and getProgress
 * maps the stored temperature back. resetOthersToDefault and restoreDefault write temperature and
 * adapter state back to fixed defaults.
 */
package com.ralsalia.iris.util;

import android.util.Log;

import com.ralsalia.iris.App;
import com.ralsalia.iris.R;

/**
 * Each constant holds mutable state (temperature, adapterEnabled) that is shared by every user in
 * the process, since enum constants are singletons. Mode numbers repeat across the OLED, QUAL and
 * MTK families, and a mode of 5 or more marks an advanced constant.
 */
public enum ColorMode {

    /**
     * Vivid, sRGB and P3 use modes 0, 1 and 2, and their advanced twins add 5. OLED_P3 and
     * OLED_SRGB get 5000..8000, with their default of 6500 at its midpoint.
     */
    OLED_P3(2, 6500, false),
    OLED_VIVID(0, AbsCmdWrapper.DEFAULT_TEMPERATURE, false),
    OLED_SRGB(1, 6500, false),
    ADV_OLED_P3(7, 6500, false),
    ADV_OLED_VIVID(5, AbsCmdWrapper.DEFAULT_TEMPERATURE, false),
    ADV_OLED_SRGB(6, 6500, false),

    /**
     * QUAL_LCD_SRGB reuses mode 2, the same number as OLED_P3, so isP3Mode is true for both and
     * findByMode returns whichever comes first in the array it is given.
     */
    QUAL_LCD_SRGB(2, 6500, false),
    QUAL_LCD_VIVID(0, AbsCmdWrapper.DEFAULT_TEMPERATURE, false),
    ADV_QUAL_LCD_SRGB(7, 6500, false),
    ADV_QUAL_LCD_VIVID(5, AbsCmdWrapper.DEFAULT_TEMPERATURE, false),

    /**
     * The MTK default of 7 is the midpoint of the 0..14 range these four constants get, so both
     * mapping methods are the identity for them: 10 maps to 14 - 7 * (4 / 7) = 10.
     */
    MTK_LCD_SRGB(2, 7, false),
    MTK_LCD_VIVID(0, 7, false),
    ADV_MTK_LCD_SRGB(7, 7, false),
    ADV_MTK_LCD_VIVID(5, 7, false),;
    /**
     * Fixed at construction and held as floats, so the mapping arithmetic runs in float. No range
     * has zero width: they span 14, 3000 or 5500.
     */
    public final float defaultTemperature;
    public final float minTemperature;
    public final float maxTemperature;
    private final int mode;
    /**
     * temperature starts at the constructor's default and is then changed by setTemperature,
     * setProgress, restoreDefault and the reset methods.
     */
    private int temperature;
    private boolean adapterEnabled;
    /**
     * No method here sets it, so the mapping methods' detailed logs stay off even when
     * App.debugEnabled is true.
     */
    private boolean debugLog = false;

    /**
     * Sets the slider range from the default temperature and the mode. A default of 7 gives 0..14,
     * mode 5 gives 4500..10000, and everything else gives 5000..8000.
     */
    ColorMode(int mode, int temperature, boolean adapterEnabled) {
        this.mode = mode;
        this.temperature = temperature;
        this.defaultTemperature = temperature;
        this.adapterEnabled = adapterEnabled;
        // This check comes before the mode check so that ADV_MTK_LCD_VIVID, whose mode is 5, still
        // gets the 0..14 range.
        if (temperature == 7) {
            this.maxTemperature = 14;
            this.minTemperature = 0;
        } else if (5 == mode) {
            this.maxTemperature = 10000;
            this.minTemperature = 4500;
        } else {
            this.maxTemperature = 8000;
            this.minTemperature = 5000;
        }
    }

    /**
     * Like getGamutNameRes and getStandardNameRes, this depends only on App.isSpecialModel and not
     * on any constant.
     */
    public static int getDisplayNameRes() {
        if (App.isSpecialModel) {
            return R.string.nxtvision_display_p3;
        }
        return R.string.nxtvision_srgb;
    }

    /**
     * These input codes are not the constants' own mode values: 9 appears on no constant. Any
     * unlisted code falls back to the vivid default.
     */
    public static ColorMode fromMode(int mode) {
        switch (mode) {
            case 0:
                return ColorMode.defaultVivid();
            case 7:
                return ColorMode.defaultOled();
            case 9:
                return ColorMode.defaultP3();
            default:
                return ColorMode.defaultVivid();
        }
    }

    /**
     * Returns the first constant in array order whose mode matches, or null if none does. Because
     * modes repeat, the array decides which family is chosen.
     */
    public static ColorMode findByMode(ColorMode[] screenTypes, int toMode) {
        // A null array throws instead of returning null. An empty array returns null, as does a
        // mode that no element has.
        if (null == screenTypes) {
            throw new RuntimeException("send a null colorModes,pls fix");
        }
        for (ColorMode screenType : screenTypes) {
            if (screenType.getMode() == toMode) {
                return screenType;
            }
        }
        return null;
    }

    /**
     * Uses the same rule as isAdvanced(); a null argument gives false.
     */
    public static boolean isAdvancedMode(ColorMode colorMode) {
        return colorMode != null && colorMode.getMode() >= 5;
    }

    public static int getGamutNameRes() {
        if (App.isSpecialModel) {
            return R.string.nxtvision_amoled_wide_gamut;
        }
        return R.string.nxtvision_saturated_gamut;
    }

    /**
     * Only mode 1 matches, which among the constants is OLED_SRGB alone.
     */
    public static boolean isSrgbMode(ColorMode colorMode) {
        return colorMode != null && colorMode.getMode() == 1;
    }

    /**
     * fromMode(7) lands here. The special model gets OLED_SRGB (mode 1) and other devices get
     * OLED_P3 (mode 2), so the two results disagree in isSrgbMode and isP3Mode.
     */
    public static ColorMode defaultOled() {
        if (App.isSpecialModel) {
            return OLED_SRGB;
        }
        return OLED_P3;
    }

    /**
     * Mode 2 matches OLED_P3, QUAL_LCD_SRGB and MTK_LCD_SRGB.
     */
    public static boolean isP3Mode(ColorMode colorMode) {
        return colorMode != null && colorMode.getMode() == 2;
    }

    /**
     * The special model wins first; otherwise App.isQcom picks between the MTK and QUAL LCD
     * constants.
     */
    public static ColorMode defaultP3() {
        if (App.isSpecialModel) {
            return OLED_P3;
        }
        if (!App.isQcom) {
            return MTK_LCD_SRGB;
        }
        return QUAL_LCD_SRGB;
    }

    public static boolean isVividMode(ColorMode colorMode) {
        return colorMode != null && colorMode.getMode() == 0;
    }

    /**
     * This is also fromMode's answer for code 0 and for every unlisted code, so fromMode never
     * returns null.
     */
    public static ColorMode defaultVivid() {
        if (App.isSpecialModel) {
            return OLED_VIVID;
        }
        if (!App.isQcom) {
            return MTK_LCD_VIVID;
        }
        return QUAL_LCD_VIVID;
    }

    /**
     * Resets every constant except the argument. A null argument excludes none.
     */
    public static void resetOthersToDefault(ColorMode nModeException) {
        // values() returns a new array on each call, so this walks all fourteen constants in
        // declaration order, and only the advanced ones change.
        for (ColorMode mode : ColorMode.values()) {
            if (mode == nModeException) {
                continue;
            }
            resetDefaultColorMode(mode);
        }
    }

    /**
     * Only advanced constants are touched: the adapter is switched off and the temperature set to
     * 6500, DEFAULT_TEMPERATURE or, for MTK, 7. All other constants return unchanged.
     */
    private static void resetDefaultColorMode(ColorMode mode) {
        Log.d("nxt@NColorMode", "resetDefaultNcolormode() called with: nColorMode = [" + mode.name() + "]");
        // 6500 is the reset value for the advanced P3 and sRGB constants; the vivid and MTK cases
        // below override it.
        int temperature = 6500;
        ColorMode colorMode = null;
        switch (mode) {
        case ADV_OLED_P3:
            ADV_OLED_P3.setAdapterEnabled(false);
            colorMode = ADV_OLED_P3;
            break;
        case ADV_OLED_SRGB:
            ADV_OLED_SRGB.setAdapterEnabled(false);
            colorMode = ADV_OLED_SRGB;
            break;
        case ADV_OLED_VIVID:
            ADV_OLED_VIVID.setAdapterEnabled(false);
            colorMode = ADV_OLED_VIVID;
            temperature = AbsCmdWrapper.DEFAULT_TEMPERATURE;
            break;

        case ADV_QUAL_LCD_VIVID:
            ADV_QUAL_LCD_VIVID.setAdapterEnabled(false);
            colorMode = ADV_QUAL_LCD_VIVID;
            temperature = AbsCmdWrapper.DEFAULT_TEMPERATURE;
            break;
        case ADV_QUAL_LCD_SRGB:
            ADV_QUAL_LCD_SRGB.setAdapterEnabled(false);
            colorMode = ADV_QUAL_LCD_SRGB;
            break;

        case ADV_MTK_LCD_VIVID:
            ADV_MTK_LCD_VIVID.setAdapterEnabled(false);
            colorMode = ADV_MTK_LCD_VIVID;
            temperature = 7;
            break;
        case ADV_MTK_LCD_SRGB:
            ADV_MTK_LCD_SRGB.setAdapterEnabled(false);
            colorMode = ADV_MTK_LCD_SRGB;
            temperature = 7;
            break;

        default:
            return;
        }
        // Reached only for advanced constants, so setTemperature's advanced check always passes
        // here.
        colorMode.setTemperature(temperature);
    }


    public static int getStandardNameRes() {
        if (App.isSpecialModel) {
            return R.string.iris_standard;
        }
        return R.string.iris_natural;
    }

    /**
     * Linear position of the temperature within the range. For ADV_OLED_P3, 6500 in 5000..8000
     * gives 0.5. A temperature outside the range gives a ratio outside 0..1.
     */
    private float calculateProgress() {
        // The denominator is positive for every constant, so the division never fails.
        float progressRatio = (temperature - minTemperature) / (maxTemperature - minTemperature);
        Log.d("nxt@NColorMode", "calculateProgress() called s " + progressRatio);
        return progressRatio;
    }

    /**
     * Piecewise-linear map that puts defaultTemperature at the middle of [min, max]. Despite its
     * name, quarterLength is half the span. When the default already sits at the midpoint
     * (5000/6500/8000), the map is the identity: 7000 gives 1000/1500 * 1500 below 8000, which is
     * 7000.
     */
    private int mapTemperatureToProgress() {
        // upperHalfLength holds the default minus min, and lowerHalfLength holds max minus the
        // default; each side is stretched or squeezed onto half the range. For a range of
        // 4500..10000 with a default of 6500, a temperature of 8250 gives pointLength 1750, scale
        // 1750/3500 = 0.5, resLength 0.5 * 2750 = 1375 and a result of 8625. The default itself
        // maps to 4500 + 2750 = 7250, which is the midpoint.
        float upperHalfLength = defaultTemperature - minTemperature;
        float lowerHalfLength = maxTemperature - defaultTemperature;
        float quarterLength = (maxTemperature - minTemperature) / 2.0f;

        float res;
        // A default equal to min or max makes one half-length zero, and the float division then
        // yields Infinity or NaN.
        if (temperature > defaultTemperature) {
            float pointLength = maxTemperature - temperature;
            float scale = pointLength / lowerHalfLength;
            float resLength = scale * quarterLength;
            res = maxTemperature - resLength;
            if (App.debugEnabled && debugLog) {
                Log.d("nxt@NColorModeMappping@" + name() + ">>>>>>>>>>> mappingTemp2ProgressTemp", this.toString()
                        + "\n pointLength = " + pointLength + " scale = " + scale + " res = " + res + " actureLength = " + resLength);
            }
        } else {
            float pointLength = temperature - minTemperature;
            float scale = pointLength / upperHalfLength;
            float resLength = scale * quarterLength;
            res = minTemperature + resLength;
            if (App.debugEnabled && debugLog) {
                Log.d("nxt@NColorModeMappping@" + name() + "<<<<<<<<<<<<< mappingTemp2ProgressTemp", this.toString() + "\n"
                        + "pointLength = " + pointLength + " scale = " + scale + " res = " + res + " resLength = " + resLength);
            }
        }
        // The cast truncates toward zero.
        return (int) res;
    }

    /**
     * Inverse of mapTemperatureToProgress. Progress above the range midpoint scales onto
     * default..max, and progress below it onto min..default, so the midpoint returns
     * defaultTemperature.
     */
    private int mapProgressToTemperature(int progress) {
        float upperHalfLength = defaultTemperature - minTemperature;
        float lowerHalfLength = maxTemperature - defaultTemperature;
        float quarterLength = (maxTemperature - minTemperature) / 2.0f;

        float middle = (maxTemperature + minTemperature) / 2.0F;
        float res;
        // On that same range, progress 8625 is above the midpoint 7250. This gives pointLength
        // 1375, scale 1375/2750 = 0.5 and a result of 10000 - 3500 * 0.5 = 8250, the temperature
        // it came from.
        if (progress > middle) {
            float pointLength = maxTemperature - progress;
            float scale = pointLength / quarterLength;
            res = maxTemperature - lowerHalfLength * scale;
            if (App.debugEnabled && debugLog) {
                Log.d("nxt@NColorMode@" + name() + ">>>>>>>>>>> mappingProgressTemp2Temp", this.toString()
                        + "\npointLength = " + pointLength + " scale = " + scale + " res = " + res);
            }
        } else {
            float pointLength = middle - progress;
            float scale = pointLength / quarterLength;
            res = defaultTemperature - upperHalfLength * scale;
            if (App.debugEnabled && debugLog) {
                Log.d("nxt@NColorMode@" + name() + "<<<<<<<<<<<<< mappingProgressTemp2Temp", this.toString()
                        + "\npointLength = " + pointLength + " scale = " + scale + " res = " + res);
            }
        }
        return (int) res;
    }

    /**
     * Ignored for non-advanced constants. Every constant starts with false, so those constants
     * always report false.
     */
    public void setAdapterEnabled(boolean adapterEnabled) {
        if (this.mode >= 5) {
            this.adapterEnabled = adapterEnabled;
        }
    }

    /**
     * A no-op unless the constant is advanced.
     */
    public void setProgress(int progress) {
        if (this.isAdvanced()) {
            // The progress is not clamped: a value above max gives a negative scale and so a
            // temperature above max.
            this.temperature = mapProgressToTemperature(progress);
        }
    }

    /**
     * Stores the value unmapped and unclamped, and only on advanced constants.
     */
    public void setTemperature(int progress) {
        if (this.isAdvanced()) {
            this.temperature = progress;
        }
    }

    public int getMode() {
        return mode;
    }

    public int getProgress() {
        // Works on any constant, advanced or not, because it only reads the stored temperature and
        // the fixed range.
        return mapTemperatureToProgress();
    }

    public int getTemperature() {
        return this.temperature;
    }

    /**
     * Only the ADV_OLED constants compute a ratio; every other constant reports the centre, 0.5.
     */
    public float getProgressRatio() {

        float progressRatio;
        switch (this) {
        case ADV_OLED_P3:
        case ADV_OLED_SRGB:
        case ADV_OLED_VIVID:
            progressRatio = calculateProgress();
            break;
        default:
            progressRatio = 0.5f;
        }
        return progressRatio;
    }

    public boolean isAdapterEnabled() {
        return adapterEnabled;
    }

    public boolean isAdvanced() {
        return mode >= 5;
    }

    /**
     * Unlike setTemperature, this writes the temperature whether or not the constant is advanced.
     * MTK constants get 7, other modes 0 and 5 get DEFAULT_TEMPERATURE and the rest get 6500.
     */
    public void restoreDefault() {
        // The int 7 is widened to float for the comparison with defaultTemperature.
        if (7 == defaultTemperature) {
            this.temperature = 7;
        } else if (5 == mode || 0 == mode) {
            this.temperature = AbsCmdWrapper.DEFAULT_TEMPERATURE;
        } else {
            this.temperature = 6500;
        }
        // On TYPE_QCOMM programs, restoring also calls setDisplayWhiteBalanceEnabled with false.
        if (com.ralsalia.iris.program.ProgramManager.getInstance().getHost().getSettings() == com.ralsalia.iris.program.ProgramFactory.ProgramType.TYPE_QCOMM) {
            com.ralsalia.iris.qdcm.QdcmController.getInstance().setDisplayWhiteBalanceEnabled("restoreScreenColor", false);
        }
    }

    @Override
    public String toString() {
        // The mapping methods' debug logs print this.
        return this.name() +
                "{mMode=" + mode +
                " mTemperature=" + temperature +
                ", adapterCM=" + adapterEnabled +
                ", mModeMinTemperature=" + minTemperature +
                ", mModeMaxTemperature=" + maxTemperature +
                '}';
    }

}
