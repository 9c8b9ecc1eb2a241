/*
 * Action-click callback for a divider switch preference; it opens the platform night display
 * settings through Settings.ACTION_NIGHT_DISPLAY_SETTINGS.
 */
package com.ralsalia.iris;

import android.content.Intent;
import android.provider.Settings;

import com.ralsalia.iris.multimediaenhancement.DeviderSwitchPreference;

class NightDisplaySwitchListener implements DeviderSwitchPreference.ClickCallback {
    final IrisEnhanceActivity activity;

    NightDisplaySwitchListener(IrisEnhanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActionClick() {
        activity.startActivity(new Intent(Settings.ACTION_NIGHT_DISPLAY_SETTINGS));
    }
}
