/*
 * Acts as a program that owns one IrisEnhancer and answers host-level requests. The constructor
 * stores that enhancer, built for the TYPE_IRIS3 engine, in the inherited features map under the
 * TYPE_QDCM key, passing itself as the enhancer's host. The feature calls (auto mode, video
 * enhance, auto temperature, support queries) each look up a feature with getFeature and forward
 * to it. The remaining methods supply the settings XML ids and start Iris3EnhanceService.
 */
package com.ralsalia.iris.impl;

import static com.ralsalia.iris.program.ProgramFactory.FeatureType.TYPE_AUTO_TEMPERATURE;
import static com.ralsalia.iris.program.ProgramFactory.FeatureType.TYPE_VIDEO_ENHANCE;

import android.content.Context;
import android.content.Intent;

import com.ralsalia.iris.Iris3EnhanceService;
import com.ralsalia.iris.R;
import com.ralsalia.iris.program.BaseProgram;
import com.ralsalia.iris.program.ProgramFactory.ColorEngineType;
import com.ralsalia.iris.program.ProgramFactory.FeatureType;
import com.ralsalia.iris.program.ProgramFactory.ProgramType;

public class Iris3Enhancer extends BaseProgram {

    public Iris3Enhancer(Context context, ProgramType type) {
        super(context, type);
        // Registering during construction means the feature is in the map before any forwarding
        // method can run; passing this lets the enhancer reach back to its host.
        features.put(ColorEngineType.TYPE_QDCM,
                new IrisEnhancer(context, ColorEngineType.TYPE_IRIS3, this));
    }

    @Override
    public int getEnhanceXml() {
        return R.xml.iris_enhance;
    }

    @Override
    public void setAutoMode(boolean autoMode, boolean enter) {
        // Auto mode is routed through the auto-temperature feature's entry rather than a separate
        // one.
        getFeature(TYPE_AUTO_TEMPERATURE).setAutoMode(autoMode,enter);
    }

    @Override
    public boolean isSupported(FeatureType featureType) {
        // Support is decided by whichever feature getFeature returns; when that is an
        // IrisEnhancer, the answer is true for every type.
        return getFeature(featureType).isSupported(featureType);
    }

    @Override
    public int getColorScreenXml() {
        return R.xml.tct_screen_color;
    }

    @Override
    public void startService(final Context context) {
        context.startService(new Intent(context, Iris3EnhanceService.class));
    }

    @Override
    public void setVideoEnhance(boolean enabled) {
        getFeature(TYPE_VIDEO_ENHANCE).setVideoEnhance(enabled);
    }

    @Override
    public void setAutoTemperature(boolean enabled) {
        getFeature(TYPE_AUTO_TEMPERATURE).setAutoTemperature(enabled);
    }
}
