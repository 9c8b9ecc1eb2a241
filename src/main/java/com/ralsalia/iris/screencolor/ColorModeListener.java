/*
 * Two callbacks carrying a ColorModeInfo; ScreenColorActivity implements both and reacts to each.
 */
package com.ralsalia.iris.screencolor;

public interface ColorModeListener {

    void onColorModeSelected(ColorModeInfo info);

    void onColorModeApplied(ColorModeInfo info);

}
