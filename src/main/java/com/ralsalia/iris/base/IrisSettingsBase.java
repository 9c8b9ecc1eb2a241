/*
 * Abstract base for settings features; it adds nothing to BaseFeature and only passes the context,
 * color engine type and host controller to its constructor.
 */
package com.ralsalia.iris.base;

import android.content.Context;

import com.ralsalia.iris.program.BaseFeature;
import com.ralsalia.iris.program.ProgramFactory;
import com.ralsalia.iris.program.EnhanceHostController;

public abstract class IrisSettingsBase extends BaseFeature {

    public IrisSettingsBase(Context context, ProgramFactory.ColorEngineType type, EnhanceHostController controller) {
        super(context, type, controller);
    }
}
