/*
 * Gives reading-mode settings for the MediaTek engine: support checks go to the shared
 * MtkEnhanceController, and reading-mode state is read from system settings.
 */
package com.ralsalia.iris.mtk;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.ralsalia.iris.base.IrisSettingsBase;
import com.ralsalia.iris.program.EnhanceHostController;
import com.ralsalia.iris.program.FeatureControl;
import com.ralsalia.iris.program.ProgramFactory;

public class MtkReadingModeController extends IrisSettingsBase {

    private ContentResolver resolver;

    public MtkReadingModeController(Context context, ProgramFactory.ColorEngineType colorEngineType, EnhanceHostController host) {
        super(context, colorEngineType, host);
        resolver = context.getContentResolver();
    }

    @Override
    public boolean isSupported(ProgramFactory.FeatureType featureType) {
        return getEnhancer().isSupported(featureType);
    }


    @Override
    public boolean isReadingModeOn() {
        // On only when reading_mode_always_enable equals 1, which
        // MtkEnhanceController.openReadingMode writes; a missing key reads as 0.
        return Settings.System.getInt(resolver, "reading_mode_always_enable", 0) == 1;
    }

    @Override
    public FeatureControl getEnhancer() {
        return MtkEnhanceController.getInstance();
    }
}
