/*
 * Action-click callback that asks the owning activity's readingModeManager to open reading-mode
 * settings.
 */
package com.ralsalia.iris;

import com.ralsalia.iris.multimediaenhancement.DeviderSwitchPreference;

class ReadingModeSwitchListener implements DeviderSwitchPreference.ClickCallback {
    final IrisEnhanceActivity activity;

    ReadingModeSwitchListener(IrisEnhanceActivity activity){
        this.activity = activity;
    }
    @Override
    public void onActionClick() {
        activity.readingModeManager.openReadingModeSettings(activity);
    }
}
