/*
 * Snapshot of a color-mode selection: the current mode, the list of modes, the default advanced
 * mode, and whether the current mode is advanced. Both constructors derive onAdvMode from the
 * current mode through ColorMode.isAdvancedMode rather than taking it as input, so the flag
 * matches the mode when the object is built; the fields are public and can drift apart afterwards.
 * equals and hashCode cover all four fields, which lets ScreenColorActivity tell a new selection
 * from its cached snapshot.
 */
package com.ralsalia.iris.screencolor;

import com.ralsalia.iris.util.ColorMode;

import java.util.Arrays;

public class ColorModeInfo {
    public ColorMode currentMode;
    public ColorMode defaultAdvMode;
    public ColorMode[] nColorModes;
    public boolean onAdvMode;

    /**
     * Copies field by field, but nColorModes ends up as the same array object as the source's, not
     * a copy of it.
     */
    public ColorModeInfo(ColorModeInfo modeInfo) {
        this.currentMode = modeInfo.currentMode;
        this.nColorModes = modeInfo.nColorModes;
        this.defaultAdvMode = modeInfo.defaultAdvMode;
        this.onAdvMode = ColorMode.isAdvancedMode(modeInfo.currentMode);
    }


    public ColorModeInfo(ColorMode mode, ColorMode[] colorModes, ColorMode defaultAdvColorMode) {
        this.currentMode = mode;
        nColorModes = colorModes;
        defaultAdvMode = defaultAdvColorMode;
        onAdvMode = ColorMode.isAdvancedMode(mode);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ColorModeInfo)) return false;

        ColorModeInfo that = (ColorModeInfo) o;

        if(this.onAdvMode != that.onAdvMode){
            return false;
        }
        if(this.currentMode != that.currentMode){
            return false;
        }

        if(!Arrays.equals(this.nColorModes, that.nColorModes)){
            return false;
        }

        if (defaultAdvMode != that.defaultAdvMode) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = currentMode.hashCode();
        result = 31 * result + Arrays.hashCode(nColorModes);
        result = 31 * result + defaultAdvMode.hashCode();
        result = 31 * result + (onAdvMode ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "shareColorModeInfo{" +
                "\n###############\nmCurrentColorMode=" + currentMode +
                "\n###############\n, mDefaultAdvColoMode=" + defaultAdvMode +
                "\n,###############\n, onAdvMode=" + onAdvMode +
                "\n, mNColorModes=" + Arrays.toString(nColorModes) +
                '}';
    }


}
