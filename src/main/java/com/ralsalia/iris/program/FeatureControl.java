/*
 * Declares the display-enhancement calls that a single engine feature and a routing program both
 * answer: color and auto modes, reading mode, sunshine screen, video and visual enhancement,
 * dimming, dark mode, and resets. BaseProgram assigns IrisController values to this type, so every
 * feature offers these calls.
 */
package com.ralsalia.iris.program;

import android.content.Context;

import com.ralsalia.iris.screencolor.ColorModeInfo;
import com.ralsalia.iris.util.ColorMode;

public interface FeatureControl {
    void openMultimediaEnhancement();

    void initialize(Context context);

    void setColorMode(ColorMode colorMode);

    void enterHbmMode(boolean enter);

    void setAutoMode(boolean autoMode, boolean enter);

    /**
     * This is a boolean check; features also rank support through the int getSupportStatus.
     */
    boolean isSupported(ProgramFactory.FeatureType featureId);

    void closeSunshineScreen();

    void setSdr2HdrEnable(boolean enable);

    void openReadingMode();

    void setGameEnhance(boolean isEnable);

    /**
     * Deprecated; BaseFeature, BaseProgram and NoOpProgram all leave it empty.
     */
    @Deprecated
    void setVideoEnhance(boolean isEnable);

    boolean displaySrgb();

    void openSunshineScreen();

    void setExtraMode(boolean isEnable);

    void closeReadingMode();

    void setUltraDimming(boolean enable);

    void resetFeature();

    void setAutoTemperature(boolean isEnable);

    void openVideoEnhance();

    void closeVideoEnhance();

    boolean isMultimediaEnhanced();

    ColorModeInfo getColorModeInfo();

    void openAutoSdrToHdr();

    void applyDefaultMode();

    void openVisualEnhance();


    void releaseResources();

    boolean isReadingModeOn();

    /**
     * BaseFeature, BaseProgram and NoOpProgram all return false here.
     */
    boolean isSdrToHdrOn();

    void reset();

    void setOnDarkMode(boolean on);
}
