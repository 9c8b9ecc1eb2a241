/*
 * Builds the enhancement program that matches a ProgramType and declares the enums used across the
 * package: FeatureType for the feature being asked about, ColorEngineType for the engine a feature
 * drives, and ProgramType for the program built here.
 */
package com.ralsalia.iris.program;

import android.content.Context;

import com.ralsalia.iris.impl.Iris3Enhancer;
import com.ralsalia.iris.impl.Iris6Enhancer;
import com.ralsalia.iris.mtk.MtkEnhanceManager;
import com.ralsalia.iris.qdcm.QdcmColorFeature;

public class ProgramFactory {

    /**
     * Returns null for a null type; each of the four ProgramType constants has its own case, so
     * the final null is reached only if the enum gains a value.
     */
    public EnhanceHostController create(Context ctx, ProgramType programType) {
        if (programType == null) {
            return null;
        }
        // Each case passes the program type on to the constructor, so the built host can report it
        // back through getSettings.
        switch (programType) {
            case TYPE_QCOMM:
                return new QdcmColorFeature(ctx, programType);
            case TYPE_QCOMM_IRIS3:
                return new Iris3Enhancer(ctx, programType);
            case TYPE_MTK_MIRAVISION:
                return new MtkEnhanceManager(ctx, programType);
            case TYPE_QCOMM_IRIS6:
                return new Iris6Enhancer(ctx, programType);
        }
        return null;
    }

    /**
     * BaseFeature.getSupportStatus and FeatureUiChecker both switch on these constants by name, so
     * a new constant falls into their default branches until cases are added.
     */
    public enum FeatureType {
        TYPE_SCREENMODE,
        TYPE_READINGMOE,
        TYPE_VISUAL_ENHANCE,
        TYPE_VIDEO_ENHANCE,
        TYPE_MANUAL_COLOR_TEMPERATURE,
        TYPE_AUTO_TEMPERATURE,
        TYPE_SUNSHINE_SCRENN,
        TYPE_CABC,
        TYPE_ULTRA_DIMMING,
        TYPE_GAME
    }

    public enum ColorEngineType {
        TYPE_QDCM,
        TYPE_MIRAVISION,
        TYPE_ROM,
        TYPE_IRIS3,
        TYPE_IRIS5,
        TYPE_IRIS6
    }

    public enum ProgramType {
        TYPE_QCOMM_IRIS3,
        TYPE_MTK_MIRAVISION,
        TYPE_QCOMM_IRIS6,
        TYPE_QCOMM
    }
}
