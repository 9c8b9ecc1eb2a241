/*
 * Handles seek bar events for TctScreenModePreference by writing user-dragged progress into the
 * owner's current color mode and notifying the owner. It reads and writes the owner's
 * package-private seekBar, settings and preferences fields, so the owner must have bound them
 * before events arrive. A drag start clears "use_default_color", and a release saves the progress
 * and refreshes the bold label.
 */
package com.ralsalia.iris.widget;

import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.ralsalia.iris.program.ProgramFactory;
import com.ralsalia.iris.program.ProgramManager;

class ScreenSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final TctScreenModePreference owner;
    final View view;

    ScreenSeekBarListener(TctScreenModePreference preference, View view) {
        this.owner = preference;
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, such as a label click, is skipped here, so those changes are not
        // applied twice.
        if (!fromUser) return;
        Log.d("nxt@TctColorModePreference", "onProgressChanged() called with: seekBar = [" + seekBar + "], progress = [" + progress + "], fromUser = [" + fromUser + "]");
        if (ProgramManager.getInstance().getHost().getSettings() == ProgramFactory.ProgramType.TYPE_QCOMM) {
            // The midpoint is max/2 + min/2 with integer halves; for example, min 2000 and max
            // 8000 give 1000 + 4000 = 5000. On a TYPE_QCOMM host, any progress other than that
            // value turns on the secure setting.
            if (progress != (owner.seekBar.getMax() / 2 + owner.seekBar.getMin() / 2)) {
                Settings.Secure.putInt(owner.getContext().getContentResolver(), "display_white_balance_enabled", 1);
            }
        }
        owner.settings.currentMode.setProgress(progress);
        owner.updateShareInfo();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        owner.preferences.edit().putBoolean("use_default_color", false).apply();
        Log.d("nxt@TctColorModePreference", "onStartTrackingTouch() called with: seekBar = [" + seekBar + "]");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The key is written as spelled here, and any code that reads it must use the same
        // spelling.
        owner.preferences.edit().putInt("manual_screen_color_pecent", seekBar.getProgress()).apply();
        owner.updateLabelStyles(view, seekBar);
    }
}
