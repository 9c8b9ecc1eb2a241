/*
 * Passes color mode codes from native feature events to the host FeatureControl taken from
 * ProgramManager. register and unregister add and remove this object on the shared
 * IrisNativeCallbackManager, and events arrive only between those calls.
 */
package com.ralsalia.iris.util;

import android.graphics.ColorSpace;
import android.util.Log;

import com.ralsalia.iris.App;
import com.ralsalia.iris.program.FeatureControl;
import com.ralsalia.iris.program.ProgramManager;

import java.util.ArrayList;

/**
 * Applies a color mode whenever the native layer reports event 264. The first integer of the event
 * is the mode code passed to ColorMode.fromMode.
 */
public class P3SupportHelper implements IrisNativeCallbackManager.FeatureListener {

    /**
     * Read once, when the object is built, so the host must already exist at construction.
     */
    private FeatureControl colorController = ProgramManager.getInstance().getHost();

    private ColorSpace colorSpaces[];

    public P3SupportHelper() {
        colorSpaces = createColorSpaces();
    }

    public void openColorMode(int colorMode) {
        if (App.debugEnabled) {
            Log.d("iris@P3SupportHelp", "ON nativeCallOpenColormode mode = " + colorMode);
        }
        // If the check fails, the mode is only logged and the host is left unchanged.
        if (!isWcgP3Supported()) {
            Log.d("iris@P3SupportHelp", "ON nativeCallOpenColormode mode = " + colorMode + "but !wcgP3support");
            return;
        }
        // The raw code is converted to a ColorMode before it is applied.
        colorController.setColorMode(ColorMode.fromMode(colorMode));
    }

    @Override
    public void onFeatureChanged(int eventId, ArrayList<Integer> params) {
        // Other event ids, a null list and an empty list are all ignored, so params.get(0) is only
        // reached when at least one value is present.
        if (264 == eventId
            && params != null && params.size() != 0) {
            int nColorMode = params.get(0);
            openColorMode(nColorMode);
        }
    }

    public ColorSpace[] createColorSpaces() {
        return null;
    }

    public void register() {
        IrisNativeCallbackManager.getInstance().addListener(this);
    }

    public void unregister() {
        IrisNativeCallbackManager.getInstance().removeListener(this);
    }

    public boolean isWcgP3Supported() {
        return true;
    }
}
