/*
 * Holds the Context given at construction; release() has an empty body.
 */
package com.ralsalia.iris.screencolor.util;

import android.content.Context;

public class ColorModeContext {

    private Context context;

    public ColorModeContext(Context context) {
        this.context = context;
    }

    public void release() {
    }

}
