package com.ralsalia.iris.readingmode;

import android.content.Context;

/**
 * setReadingMode switches reading mode, isActive reports it, and openReadingModeSettings opens its
 * settings screen.
 */
public interface ReadingModeController {

    void setReadingMode(boolean state);

    boolean isActive();

    void openReadingModeSettings(Context context);
}
