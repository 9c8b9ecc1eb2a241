package com.ralsalia.iris.program;

import com.ralsalia.iris.program.ProgramFactory.FeatureType;
import com.ralsalia.iris.readingmode.ReadingModeController;

/**
 * Groups feature control, reading mode and refresh. getEnhancer exposes the FeatureControl that
 * does the work.
 */
public interface IrisController extends
        FeatureControl, ReadingModeController, Refreshable {
    /**
     * check status of feature
     *
     * @param type  feature type
     * @return integer status
     */
    int getSupportStatus(FeatureType type);

    FeatureState getFeatureState();

    /**
     * the enhancer used by this controller
     * @return feature control
     */
    FeatureControl getEnhancer();
}
