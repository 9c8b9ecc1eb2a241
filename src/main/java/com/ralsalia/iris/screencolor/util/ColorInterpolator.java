/*
 * Blends two colors channel by channel; the alpha of both inputs is ignored and the result is
 * always fully opaque.
 */
package com.ralsalia.iris.screencolor.util;

import android.graphics.Color;

public class ColorInterpolator {
    private int fromColor, toColor;

    public ColorInterpolator(int fromColor, int toColor) {
        this.fromColor = fromColor;
        this.toColor = toColor;
    }

    public int interpolate(float fraction) {
        int rS = Color.red(fromColor);
        int gS = Color.green(fromColor);
        int bS = Color.blue(fromColor);
        int rE = Color.red(toColor);
        int gE = Color.green(toColor);
        int bE = Color.blue(toColor);
        // Adding 0.5 before the int cast rounds to the nearest value for non-negative results: red
        // 0 to 255 at fraction 0.5 gives 128.
        int r = (int) (rS + ((rE - rS) * fraction + 0.5));
        int g = (int) (gS + ((gE - gS) * fraction + 0.5));
        int b = (int) (bS + ((bE - bS) * fraction + 0.5));
        return Color.argb(255, r, g, b);
    }
}
