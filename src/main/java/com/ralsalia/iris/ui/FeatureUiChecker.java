/*
 * Decides whether the settings entry for a feature type should be shown, using the FeatureState of
 * the host's controller. A null controller, as NoOpProgram returns, makes every entry visible;
 * otherwise each feature type is checked by its own static FeatureState test.
 */
package com.ralsalia.iris.ui;

import android.util.Log;

import com.ralsalia.iris.program.EnhanceHostController;
import com.ralsalia.iris.program.FeatureState;
import com.ralsalia.iris.program.IrisController;
import com.ralsalia.iris.program.ProgramFactory.ColorEngineType;
import com.ralsalia.iris.program.ProgramFactory.FeatureType;

public class FeatureUiChecker implements FeatureVisibility {

    private EnhanceHostController host;

    public FeatureUiChecker(EnhanceHostController host){
        this.host = host;
    }

    public boolean isFeatureSupported(ColorEngineType colorType, FeatureType featureId) {
        // For a BaseProgram host this is the first feature in insertion order, not the feature
        // getFeature would pick for featureId.
        IrisController feature = host.getController();
        if (feature == null) {
            Log.d("DeviceConfig", "featureFunctionUIEnable: baseFeature is null,so show all preference");
            return true;
        }
        FeatureState featureState = feature.getFeatureState();
        switch (featureId) {
            case TYPE_VISUAL_ENHANCE:
                return FeatureState.isVisualEnhancementOn(featureState);
            case TYPE_SUNSHINE_SCRENN:
                return FeatureState.isSunshineDisplayOn(featureState);
            case TYPE_READINGMOE:
                return FeatureState.isReadingModeOn(featureState);
            case TYPE_AUTO_TEMPERATURE:
                return FeatureState.isAutoColorTemperatureOn(featureState);
            case TYPE_SCREENMODE:
                return FeatureState.isColorModeOn(featureState);
            // Video enhancement uses the SDR-to-HDR test and game uses the extra test, the same
            // fields BaseFeature.getSupportStatus ranks for those types.
            case TYPE_VIDEO_ENHANCE:
                return FeatureState.isSdr2HdrOn(featureState);
            case TYPE_GAME:
                return FeatureState.isExtraOn(featureState);
            case TYPE_CABC:
                return FeatureState.isCabcOn(featureState);
            case TYPE_ULTRA_DIMMING:
                return FeatureState.isUltraDimmingOn(featureState);
            case TYPE_MANUAL_COLOR_TEMPERATURE:
                return FeatureState.isManualColorTemperatureOn(featureState);
            // Every FeatureType constant has a case above, so this branch is reached only if the
            // enum gains a value; that entry is then hidden.
            default:
                return false;
        }
    }
}
