// Stand-in for MediaTek's PictureQuality (MiraVision) engine (not available off-device): every
// call is logged and the values set are kept, as the panel would hold them.
package com.mediatek.pq;

import android.util.Log;

/**
 * Every setter here only stores its value in a static field under the class lock and logs the
 * change, so no setting reaches a panel; MediaTek's class passes these calls on to its native
 * display driver.
 */
public final class PictureQuality {

    private static final String TAG = "PictureQuality";

    /** Transition steps of the stand-in panel when a picture mode is switched on / off. */
    private static final int DEFAULT_ON_TRANSITION_STEP = 8;
    private static final int DEFAULT_OFF_TRANSITION_STEP = 0;

    /** Gamma index range of the stand-in panel. */
    private static final int GAMMA_MIN = 0;
    private static final int GAMMA_MAX = 14;
    private static final int GAMMA_DEFAULT = 7;

    private static int pictureMode;
    private static int pictureModeStep;
    private static int contrastIndex;
    private static int saturationIndex;
    private static int picBrightnessIndex;
    private static int sharpnessIndex;
    private static int gammaIndex = GAMMA_DEFAULT;
    private static int colorEffectIndex;
    private static int dynamicContrastIndex;
    private static int aalFunction;

    /**
     * A range of index values with the panel's default.
     */
    public static class Range {
        public int min;
        public int max;
        public int defaultValue;

        public Range(int min, int max, int defaultValue) {
            this.min = min;
            this.max = max;
            this.defaultValue = defaultValue;
        }
    }

    private PictureQuality() {
    }

    public static int getDefaultOnTransitionStep() {
        return DEFAULT_ON_TRANSITION_STEP;
    }

    public static int getDefaultOffTransitionStep() {
        return DEFAULT_OFF_TRANSITION_STEP;
    }

    /**
     * The last mode set (0 until one is set).
     */
    public static synchronized int getPictureMode() {
        return pictureMode;
    }

    public static synchronized void setPictureMode(int mode, int step) {
        Log.d(TAG, "setPictureMode " + pictureMode + " -> " + mode + " step = " + step);
        pictureMode = mode;
        pictureModeStep = step;
    }

    public static synchronized void setPictureMode(int mode) {
        setPictureMode(mode, DEFAULT_ON_TRANSITION_STEP);
    }

    public static synchronized void setContrastIndex(int index, int step) {
        Log.d(TAG, "setContrastIndex " + contrastIndex + " -> " + index + " step = " + step);
        contrastIndex = index;
    }

    public static synchronized void setSaturationIndex(int index, int step) {
        Log.d(TAG, "setSaturationIndex " + saturationIndex + " -> " + index + " step = " + step);
        saturationIndex = index;
    }

    public static synchronized void setPicBrightnessIndex(int index, int step) {
        Log.d(TAG, "setPicBrightnessIndex " + picBrightnessIndex + " -> " + index + " step = " + step);
        picBrightnessIndex = index;
    }

    public static synchronized void setSharpnessIndex(int index) {
        Log.d(TAG, "setSharpnessIndex " + sharpnessIndex + " -> " + index);
        sharpnessIndex = index;
    }

    public static synchronized void setGammaIndex(int index) {
        Log.d(TAG, "setGammaIndex " + gammaIndex + " -> " + index);
        gammaIndex = index;
    }

    public static synchronized void setColorEffectIndex(int index) {
        Log.d(TAG, "setColorEffectIndex " + colorEffectIndex + " -> " + index);
        colorEffectIndex = index;
    }

    public static synchronized void setDynamicContrastIndex(int index) {
        Log.d(TAG, "setDynamicContrastIndex " + dynamicContrastIndex + " -> " + index);
        dynamicContrastIndex = index;
    }

    public static synchronized void setAALFunction(int function) {
        Log.d(TAG, "setAALFunction " + aalFunction + " -> " + function);
        aalFunction = function;
    }

    /**
     * Returns a fixed range built from the constants above, 0 to 14 with a default of 7, rather
     * than a range read from the driver. Each call builds a new Range object.
     */
    public static Range getGammaIndexRange() {
        return new Range(GAMMA_MIN, GAMMA_MAX, GAMMA_DEFAULT);
    }
}
