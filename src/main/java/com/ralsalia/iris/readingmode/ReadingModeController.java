package com.ralsalia.iris.readingmode;

import android.content.Context;

/**
 * setState switches reading mode, isActive reports it, and bindContext supplies a Context.
 */
public interface ReadingModeController {

    void setState(boolean state);

    boolean isActive();

    void bindContext(Context context);
}
