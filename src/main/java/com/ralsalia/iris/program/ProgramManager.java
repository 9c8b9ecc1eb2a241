/*
 * Keeps one process-wide host program, which init builds from the device's resolved ProgramType
 * and initializes at once. When the device is unknown, host stays null: getHost then returns a new
 * NoOpProgram on each call, startService does nothing, and the XML getters fall back to the app's
 * own resources.
 */
package com.ralsalia.iris.program;

import android.content.Context;

import com.ralsalia.iris.R;
import com.ralsalia.iris.program.ProgramFactory.ProgramType;

/**
 * Singleton holding the enhancement program for the current device.
 */

public class ProgramManager {
    private static ProgramManager instance;

    private EnhanceHostController host;

    public static ProgramManager getInstance() {
        if (instance == null) {
            instance = new ProgramManager();
        }
        return instance;
    }

    public int getEnhanceXmlRes() {
        return host != null ? host.getEnhanceXml() : R.xml.iris_enhance;
    }

    public void init(Context ctx) {
        ProgramFactory factory = new ProgramFactory();
        ProgramType programType = DeviceTypeResolver.resolveProgramType();
        if (programType != null) {
            host = factory.create(ctx, programType);
            // The factory returns null only for a null type, which the check above excludes, so
            // initialize always runs on a built host.
            host.initialize(ctx);
        }
    }

    public EnhanceHostController getHost() {
        // A new NoOpProgram is made on each call without a host, so two calls never return the
        // same object.
        return host != null ? host : new NoOpProgram();
    }

    public void startService(Context ctx) {
        if (host != null) host.startService(ctx);
    }

    public int getColorScreenXmlRes() {
        return host != null ? host.getColorScreenXml() : R.xml.tct_screen_color;
    }
}
