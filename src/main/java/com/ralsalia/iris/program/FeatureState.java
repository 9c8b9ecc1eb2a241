/*
 * Holds a support level for each of ten display features, read from an integer resource array.
 * create first looks for an array named after the device and otherwise uses the array for the
 * given color engine. applyValues turns each position into a FeatureStatus through intToStatus.
 * The is*On helpers report a feature as on only when the master enabled flag is set and that
 * feature's status is not DISABLE.
 */
package com.ralsalia.iris.program;

import static com.ralsalia.iris.program.FeatureState.FeatureStatus.*;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ralsalia.iris.App;
import com.ralsalia.iris.R;
import com.ralsalia.iris.program.ProgramFactory.ColorEngineType;

public class FeatureState {
    /**
     * Used to build the resource name; a device "foo" is looked up as "foo_feature_support_value".
     */
    final String deviceName = Build.DEVICE;
    /**
     * Every status starts at DISABLE, so entries an array fails to supply leave their feature off.
     */
    FeatureStatus visualEnhancement = FEATURE_STATUS_DISABLE;
    FeatureStatus sdr2Hdr = FEATURE_STATUS_DISABLE;
    FeatureStatus readingMode = FEATURE_STATUS_DISABLE;
    FeatureStatus colorMode = FEATURE_STATUS_DISABLE;
    FeatureStatus manualColorTemperature = FEATURE_STATUS_DISABLE;
    FeatureStatus autoColorTemperature = FEATURE_STATUS_DISABLE;
    FeatureStatus sunshineDisplay = FEATURE_STATUS_DISABLE;
    FeatureStatus ultraDimming = FEATURE_STATUS_DISABLE;
    FeatureStatus cabc = FEATURE_STATUS_DISABLE;
    FeatureStatus extraFeature = FEATURE_STATUS_DISABLE;


    /**
     * Defaults to false, so every is*On helper returns false until setEnabled(true) is called.
     */
    boolean enabled;

    /**
     * Instances come only from create, so the support array has always been applied.
     */
    private FeatureState() {
    }

    private int resolveSupportArrayId(final Context context) {
        // getIdentifier returns 0 when no such array exists, which create uses to select the
        // engine fallback.
        return context.getResources().getIdentifier(deviceName + "_feature_support_value", "array", context.getPackageName());
    }
    /**
     * Inverse of intToStatus for 0 to 4; DISABLE has no case and falls through to 0.
     */
    public static int statusToInt(final FeatureStatus status) {
        switch (status) {
            case FEATURE_STATUS_ENABLE_INVISABLE:
                return 1;
            case FEATURE_STATUS_ENABLE_VISIABLE_LOW_PROORITY:
                return 2;
            case FEATURE_STATUS_ENABLE_VISIABLE_MIDDLE_PROORITY:
                return 3;
            case FEATURE_STATUS_ENABLE_VISIABLE_HIGH_PROORITY:
                return 4;
        }
        return 0;
    }

    private static FeatureStatus intToStatus(final int value) {
        switch (value) {
            case 0:
                return FEATURE_STATUS_DISABLE;
            case 1:
                return FEATURE_STATUS_ENABLE_INVISABLE;
            case 2:
                return FEATURE_STATUS_ENABLE_VISIABLE_LOW_PROORITY;
            case 3:
                return FEATURE_STATUS_ENABLE_VISIABLE_MIDDLE_PROORITY;
            case 4:
                return FEATURE_STATUS_ENABLE_VISIABLE_HIGH_PROORITY;
        }
        // Values above 4 clamp to low priority, and negatives fall to DISABLE. For example, 7
        // becomes LOW (so statusToInt gives back 2, not 7), and -1 becomes DISABLE.
        if (value > 0) {
            return FEATURE_STATUS_ENABLE_VISIABLE_LOW_PROORITY;
        }
        return FEATURE_STATUS_DISABLE;
    }

    public static FeatureState create(final Context context, final ColorEngineType type) {
        final FeatureState featureState = new FeatureState();
        // Stays empty for engine types without a case; applyValues then fails on the first index,
        // and every feature stays DISABLE.
        int[] values = new int[0];
        final int arrayId = featureState.resolveSupportArrayId(context);

        // A device-specific array takes precedence over the engine type, whatever type is passed.
        if (arrayId > 0) {
            values = context.getResources().getIntArray(arrayId);
        } else {
            switch (type) {
            case TYPE_QDCM:
                values = context.getResources().getIntArray(R.array.qdcm_feature_support_value);
                break;
            case TYPE_IRIS3:
                values = context.getResources().getIntArray(R.array.iris3_feature_support_value);
                break;
            case TYPE_IRIS6:
                values = context.getResources().getIntArray(R.array.iris6_feature_support_value);
                break;
            case TYPE_MIRAVISION:
                values = context.getResources().getIntArray(R.array.miravision_feature_support_value);
                break;
            default:
                break;
            }
        }

        featureState.applyValues(values);
        return featureState;
    }

    /**
     * Positions are fixed: index 0 is visual enhancement through index 9 extra feature, and
     * entries past index 9 are ignored. A three-element array sets the first three features, then
     * the out-of-range read at index 3 ends the assignments, leaving the rest DISABLE.
     */
    private void applyValues(final int[] values) {
        try {
            visualEnhancement = intToStatus(values[0]);
            sdr2Hdr = intToStatus(values[1]);
            readingMode = intToStatus(values[2]);
            colorMode = intToStatus(values[3]);
            manualColorTemperature = intToStatus(values[4]);
            autoColorTemperature = intToStatus(values[5]);
            sunshineDisplay = intToStatus(values[6]);
            ultraDimming = intToStatus(values[7]);
            cabc = intToStatus(values[8]);
            extraFeature = intToStatus(values[9]);
        } catch (final Exception e) {
            // The exception is logged and swallowed, so create always returns a state, possibly a
            // partly filled one.
            Log.e("nxt@Feature", e.getMessage() + " \n now feature is " + FeatureState.this.toString());
        } finally {
            // The finally block logs the resulting state in debug builds whether or not the array
            // was complete.
            if (App.debugEnabled) {
                Log.d("nxt@Feature", "now feature is " + FeatureState.this.toString());
            }
        }
    }

    /**
     * A null state returns false through isEnabled rather than throwing.
     */
    public static boolean isAutoColorTemperatureOn(FeatureState feature) {
        return isEnabled(feature) && feature.autoColorTemperature != FEATURE_STATUS_DISABLE;
    }

    public static boolean isCabcOn(FeatureState feature) {
        return isEnabled(feature) && feature.cabc != FEATURE_STATUS_DISABLE;
    }

    public static boolean isEnabled(FeatureState state) {
        return state != null && state.enabled;
    }

    public static boolean isExtraOn(FeatureState feature) {
        return isEnabled(feature) && feature.extraFeature != FEATURE_STATUS_DISABLE;
    }

    public static boolean isManualColorTemperatureOn(FeatureState feature) {
        return isEnabled(feature) && feature.manualColorTemperature != FEATURE_STATUS_DISABLE;
    }

    public static boolean isReadingModeOn(FeatureState feature) {
        return isEnabled(feature) && feature.readingMode != FEATURE_STATUS_DISABLE;
    }

    public static boolean isColorModeOn(FeatureState feature) {
        return isEnabled(feature) && feature.colorMode != FEATURE_STATUS_DISABLE;
    }

    public static boolean isSunshineDisplayOn(FeatureState feature) {
        return isEnabled(feature) && feature.sunshineDisplay != FEATURE_STATUS_DISABLE;
    }

    public static boolean isUltraDimmingOn(FeatureState feature) {
        return isEnabled(feature) && feature.ultraDimming != FEATURE_STATUS_DISABLE;
    }

    public static boolean isSdr2HdrOn(FeatureState feature) {
        return isEnabled(feature) && feature.sdr2Hdr != FEATURE_STATUS_DISABLE;
    }

    public static boolean isVisualEnhancementOn(FeatureState feature) {
        return isEnabled(feature) && feature.visualEnhancement != FEATURE_STATUS_DISABLE;
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    /**
     * Declaration order matches the integers 0 to 4 used by intToStatus and statusToInt.
     */
    public enum FeatureStatus {
        FEATURE_STATUS_DISABLE,
        FEATURE_STATUS_ENABLE_INVISABLE,
        FEATURE_STATUS_ENABLE_VISIABLE_LOW_PROORITY,
        FEATURE_STATUS_ENABLE_VISIABLE_MIDDLE_PROORITY,
        FEATURE_STATUS_ENABLE_VISIABLE_HIGH_PROORITY
    }

    @Override
    public String toString() {
        return "Feature{" +
                "visualenhancement=" + visualEnhancement +
                ", sdr2hdr=" + sdr2Hdr +
                ", colormode=" + colorMode +
                ", readingmode = " + readingMode +
                ", manual_color_temperature=" + manualColorTemperature +
                ", auto_color_temperature=" + autoColorTemperature +
                ", sunshine_display=" + sunshineDisplay +
                ", ultra_dimming=" + ultraDimming +
                ", cabc=" + cabc +
                '}';
    }
}
