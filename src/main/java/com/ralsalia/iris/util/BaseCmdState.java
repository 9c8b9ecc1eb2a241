/*
 * Plain mutable holder of the flags and cached values that one command wrapper tracks, read and
 * written through getters and setters with no synchronization. Only two setters do more than
 * store: setCurrentColorMode also records an advanced mode as the default advanced mode, and
 * setDefaultAdvMode ignores null. Numeric and boolean fields start at Java's defaults, 0 and
 * false, which AbsCmdWrapper.applyColorMode compares requests against.
 */
package com.ralsalia.iris.util;

public class BaseCmdState {

    /**
     * Temperature from the last applyColorMode call that ran its temperature step; 0 until then.
     */
    private int cachedCm;
    /**
     * Null until set; AbsCmdWrapper.initialize sets it from findColorMode, which returns null in
     * the base wrapper.
     */
    private ColorMode currentColorMode;
    private boolean nightMode;
    private boolean enforceSdrToHdr;
    private boolean multimediaEnhancementOpened;
    private boolean onReadingMode;
    private boolean onSdrToHdr;
    private boolean sunshineScreen;
    /**
     * Adapter flag of the last applied mode, compared with each new request in applyColorMode.
     */
    private boolean adapterTone;
    private boolean vivid;
    private boolean enhanceHdrScurve;
    /**
     * Starts at ADV_OLED_VIVID; afterwards it follows the latest advanced mode made current, or an
     * explicit non-null default.
     */
    private ColorMode defaultAdvMode = ColorMode.ADV_OLED_VIVID;
    private String lastCmdName;
    private boolean onDarkMode;
    private boolean imagePkgForeground;
    private boolean gamePkgForeground;
    private boolean cameraForeground;
    private boolean adaptiveLightOn;

    public int getCachedCm() {
        return cachedCm;
    }

    public void setCachedCm(int value) {
        this.cachedCm = value;
    }

    public void setCurrentColorMode(ColorMode currentColorMode) {
        this.currentColorMode = currentColorMode;
        // Example: after an advanced mode is made current, making a basic mode current leaves
        // defaultAdvMode at that advanced mode, so the last advanced choice survives a switch to a
        // basic one.
        if(ColorMode.isAdvancedMode(currentColorMode)) {
            this.defaultAdvMode = currentColorMode;
        }
    }

    public void setLastCmdName(String lastCMDName) {
        this.lastCmdName = lastCMDName;
    }

    public void setAdapterTone(boolean adapterTone) {
        this.adapterTone = adapterTone;
    }

    public ColorMode getCurrentColorMode() {
        return currentColorMode;
    }

    public void setDefaultAdvMode(ColorMode defaultAdvMode) {
        // Null is ignored, so a lookup that finds nothing keeps the previous default.
        if(defaultAdvMode == null){
            return;
        }
        this.defaultAdvMode = defaultAdvMode;
    }

    public void setEnforceSdrToHdr(boolean enforceSdrToHdr) {
        this.enforceSdrToHdr = enforceSdrToHdr;
    }

    public ColorMode getDefaultAdvMode() {
        return defaultAdvMode;
    }

    public void setEnhanceHdrScurve(boolean enhanceHdrScurve) {
        this.enhanceHdrScurve = enhanceHdrScurve;
    }

    public String getLastCmdName() {
        return lastCmdName;
    }

    public void setGamePkgForeground(boolean gamePkgForeground) {
        this.gamePkgForeground = gamePkgForeground;
    }

    public void setImagePkgForeground(boolean imagePkgForeground) {
        this.imagePkgForeground = imagePkgForeground;
    }

    public boolean isAdapterTone() {
        return adapterTone;
    }

    public void setAdaptiveLightOn(boolean adaptiveLightOn) {
        this.adaptiveLightOn = adaptiveLightOn;
    }

    public boolean isEnforceSdrToHdr() {
        return enforceSdrToHdr;
    }

    public void setMultimediaEnhancementOpened(boolean multimediaEnhancementOpened) {
        this.multimediaEnhancementOpened = multimediaEnhancementOpened;
    }

    public boolean isEnhanceHdrScurve() {
        return enhanceHdrScurve;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isGamePkgForeground() {
        return gamePkgForeground;
    }

    public boolean isImagePkgForeground() {
        return imagePkgForeground;
    }

    public void setCameraForeground(boolean cameraForeground) {
        this.cameraForeground = cameraForeground;
    }

    public boolean isAdaptiveLightOn() {
        return adaptiveLightOn;
    }

    public void setOnDarkMode(boolean onDarkMode) {
        this.onDarkMode = onDarkMode;
    }

    public boolean isMultimediaEnhancementOpened() {
        return multimediaEnhancementOpened;
    }

    public void setOnReadingMode(boolean onReadingMode) {
        this.onReadingMode = onReadingMode;
    }

    public void setOnSdrToHdr(boolean onSdrToHdr) {
        this.onSdrToHdr = onSdrToHdr;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public boolean isCameraForeground() {
        return cameraForeground;
    }

    public void setSunshineScreen(boolean sunshineScreen) {
        this.sunshineScreen = sunshineScreen;
    }

    public boolean isOnDarkMode() {
        return onDarkMode;
    }

    public void setVivid(boolean vivid) {
        this.vivid = vivid;
    }

    public boolean isOnReadingMode() {
        return onReadingMode;
    }

    public boolean isOnSdrToHdr() {
        return onSdrToHdr;
    }

    public boolean isSunshineScreen() {
        return sunshineScreen;
    }

    @Override
    public String toString() {
        // Labels differ from the field names, for example adaptiveLightOn prints as is392on and
        // currentColorMode as mInternalNColorMode; defaultAdvMode is not printed.
        return "BaseCmdState{" +
                "isEnforceSDRToHDR=" + enforceSdrToHdr +
                ", isMultimediaEnhancementOpend=" + multimediaEnhancementOpened +
                ", isOnReadingmode=" + onReadingMode +
                ", isAdapterTone=" + adapterTone +
                ", isNightMode=" + nightMode +
                ", isVivid=" + vivid +
                ", isOnSdrToHdr=" + onSdrToHdr +
                ", isSunshineScreen=" + sunshineScreen +
                ", is392on=" + adaptiveLightOn +
                ", lastCMDname='" + lastCmdName + '\'' +
                ", onDarkMode=" + onDarkMode +
                ", isImagePKGForeground=" + imagePkgForeground +
                ", isGamePKGForeground=" + gamePkgForeground +
                ", isOnCameraFreground=" + cameraForeground +
                ", isEnhanceHdrScurve=" + enhanceHdrScurve +
                ", mInternalNColorMode=" + currentColorMode +
                ", cacheCM=" + cachedCm +
                '}';
    }
}
