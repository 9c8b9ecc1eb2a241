/*
 * Adapts IrisEnhancer to a second command backend. Overriding getEnhancer reroutes every inherited
 * call that goes through it (auto mode, video enhance, auto temperature, reading mode, isActive)
 * to IrisCommandManager instead of Iris3CmdUtil.
 */
package com.ralsalia.iris.impl;

import android.content.Context;

import com.ralsalia.iris.program.EnhanceHostController;
import com.ralsalia.iris.program.FeatureControl;
import com.ralsalia.iris.program.ProgramFactory.ColorEngineType;
import com.ralsalia.iris.util.IrisCommandManager;

public class BasicEnhancer extends IrisEnhancer {
    public BasicEnhancer(Context context, ColorEngineType type,
                         EnhanceHostController hostManager) {
        super(context, type, hostManager);
    }

    /**
     * init the environment.
     *
     * @param context context
     */
    @Override
    public void initialize(Context context) {
        // Delegating keeps IrisEnhancer's preference setup, which setReadingMode(true) depends on.
        super.initialize(context);
    }

    @Override
    public FeatureControl getEnhancer() {
        return IrisCommandManager.getInstance();
    }
}
