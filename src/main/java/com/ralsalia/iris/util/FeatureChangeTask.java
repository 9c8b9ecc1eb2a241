/*
 * Captures a change type and its parameter list when built, then on run hands both to each
 * listener that the IrisNativeCallbackManager singleton holds.
 */
package com.ralsalia.iris.util;

import java.util.ArrayList;

/**
 * Delivers one HAL feature change to every registered listener. It runs on the looper that
 * IrisNativeCallbackManager.registerCallback was given.
 */
class FeatureChangeTask implements Runnable {
    private final int type;
    private final ArrayList<Integer> params;

    /**
     * @param owner the HAL callback that received the change
     */
    FeatureChangeTask(IrisNativeCallbackManager.NativeCallback owner, int type, ArrayList<Integer> params) {
        this.type = type;
        // The list is stored as given, and every listener receives this same instance.
        this.params = params;
    }

    @Override
    public void run() {
        // A copy, so a listener may add or remove listeners while being called.
        for (IrisNativeCallbackManager.FeatureListener listener
                : new ArrayList<>(IrisNativeCallbackManager.getInstance().listeners)) {
            listener.onFeatureChanged(type, params);
        }
    }
}
