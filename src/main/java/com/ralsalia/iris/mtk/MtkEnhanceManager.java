/*
 * Supplies the MediaTek program. It registers one MtkReadingModeController under the Miravision
 * engine type, starts MiravisionEnhanceService, and names the screen-color and enhance XML
 * resources.
 */
package com.ralsalia.iris.mtk;

import android.content.Context;
import android.content.Intent;

import com.ralsalia.iris.MiravisionEnhanceService;
import com.ralsalia.iris.R;
import com.ralsalia.iris.program.BaseProgram;
import com.ralsalia.iris.program.ProgramFactory;

public class MtkEnhanceManager extends BaseProgram {

    public MtkEnhanceManager(Context ctx, ProgramFactory.ProgramType type) {
        super(ctx, type);
        ProgramFactory.ColorEngineType engineType = ProgramFactory.ColorEngineType.TYPE_MIRAVISION;
        features.put(engineType, new MtkReadingModeController(ctx, engineType, this));
    }

    @Override
    public boolean isSupported(ProgramFactory.FeatureType featureType) {
        // Support is decided by whichever feature getFeature returns for the type.
        return getFeature(featureType).isSupported(featureType);
    }

    @Override
    public void startService(Context context) {
        context.startService(new Intent(context, MiravisionEnhanceService.class));
    }

    @Override
    public int getColorScreenXml() {
        return R.xml.tct_screen_color_mtk;
    }

    @Override
    public int getEnhanceXml() {
        return R.xml.mtk_enhance;
    }

}
