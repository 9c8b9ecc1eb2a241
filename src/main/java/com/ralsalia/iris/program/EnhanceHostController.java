/*
 * Merges feature control, reading mode, host hooks, package listening and refresh into one host
 * type, which can also return its IrisController and ProgramType.
 */
package com.ralsalia.iris.program;

import com.ralsalia.iris.program.ProgramFactory.ProgramType;
import com.ralsalia.iris.readingmode.ReadingModeController;
import com.ralsalia.iris.util.ForegroundUtils;

public interface EnhanceHostController extends
        FeatureControl, ReadingModeController,
        EnhanceHost, ForegroundUtils.PackageListener, Refreshable  {

    IrisController getController();

    ProgramType getSettings();
}
