/*
 * Click listener that runs the preference's action callback when one is set and does nothing
 * otherwise.
 */
package com.ralsalia.iris.multimediaenhancement;

import android.view.View;

class PreferenceClickForwarder implements View.OnClickListener {
    final DeviderSwitchPreference preference;

    PreferenceClickForwarder(DeviderSwitchPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        if (preference.clickCallback != null) {
            preference.clickCallback.onActionClick();
        }
    }
}
