/*
 * A holder that cannot be instantiated, for QdcmBridge: the interface a command wrapper
 * implements, which through extension also carries ForegroundUtils.PackageListener's methods.
 */
package com.ralsalia.iris.util;

/**
 * Holds the bridge between the program layer and the command wrappers.
 */
public final class QdcmHelper {

    /**
     * Private and empty, so this final class is never instantiated.
     */
    private QdcmHelper() {
    }

    /**
     * Operations every command wrapper offers beside FeatureControl. AbsCmdWrapper maps the
     * FeatureControl calls that have no own body onto these and leaves the optional ones empty.
     */
    public interface QdcmBridge extends ForegroundUtils.PackageListener {
        void closeMultimediaEnhancement();

        void closeEnforceSdrToHdr();

        void closeAutoSdrToHdr();

        void restoreSavedScreenColor();

        void disableOnNightMode();

        void refreshModes();

        void setP3ByCamera(boolean foreground);

        void onReadingModeChanged(boolean on);

        void onDisplayStateChanged(boolean on, boolean override);

        void onNightModeChanged(boolean nightOn);

        void setHdrEnabled(boolean grayscale);

        // Display callbacks that only QdcmController answers; nothing calls them.

        default boolean isAdapterPreferred() {
            // A bridge that keeps these defaults reports false here and ignores the other four
            // calls.
            return false;
        }

        default void refreshCurrentMode() {
        }

        default void onAutoBrightnessChanged(boolean autoBrightness) {
        }

        default void onDisplayChanged(boolean changed) {
        }

        default void onReset() {
        }
    }
}
