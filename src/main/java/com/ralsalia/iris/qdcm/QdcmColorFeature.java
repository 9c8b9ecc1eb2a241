/*
 * Plugs the QDCM color engine into the program framework. The constructor registers one
 * QdcmFeature under TYPE_QDCM in the inherited features map, and passes this as its host. Support
 * checks go to whatever getFeature returns for the type. startService launches QdcmEnhanceService,
 * and the two getters return the XML resources for the screen-color and enhance screens.
 */
package com.ralsalia.iris.qdcm;

import android.content.Context;
import android.content.Intent;

import com.ralsalia.iris.QdcmEnhanceService;
import com.ralsalia.iris.R;
import com.ralsalia.iris.program.BaseProgram;
import com.ralsalia.iris.program.ProgramFactory;

public class QdcmColorFeature extends BaseProgram {

    public QdcmColorFeature(Context context, ProgramFactory.ProgramType type) {
        super(context, type);
        features.put(ProgramFactory.ColorEngineType.TYPE_QDCM, new QdcmFeature(context, ProgramFactory.ColorEngineType.TYPE_QDCM, this));
    }

    @Override
    public boolean isSupported(ProgramFactory.FeatureType type) {
        return getFeature(type).isSupported(type);
    }

    @Override
    public void startService(Context context) {
        context.startService(new Intent(context, QdcmEnhanceService.class));
    }

    @Override
    public int getColorScreenXml() {
        return R.xml.tct_screen_color_qdcm;
    }

    @Override
    public int getEnhanceXml() {
        return R.xml.qdcm_enhance;
    }
}
