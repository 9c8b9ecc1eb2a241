/*
 * Extends the Iris3 program with a second, IrisCommandManager-backed feature stored under
 * TYPE_IRIS6, and starts Iris6EnhanceService instead of the Iris3 one.
 */
package com.ralsalia.iris.impl;

import android.content.Context;
import android.content.Intent;

import com.ralsalia.iris.Iris6EnhanceService;
import com.ralsalia.iris.program.ProgramFactory.ColorEngineType;
import com.ralsalia.iris.program.ProgramFactory.ProgramType;

public class Iris6Enhancer extends Iris3Enhancer {

    public Iris6Enhancer(Context context, ProgramType type) {
        super(context, type);
        // super has already stored the QDCM entry, so the map ends up holding both entries.
        features.put(ColorEngineType.TYPE_IRIS6,
                new BasicEnhancer(context, ColorEngineType.TYPE_IRIS6, this));
    }

    @Override
    public void startService(final Context context) {
        context.startService(new Intent(context, Iris6EnhanceService.class));
    }
}
