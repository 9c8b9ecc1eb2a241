/*
 * Switch preference that, when it is bound while disabled, forces its switch widget off on screen
 * without changing the stored value. The forced change is made with the widget's listener removed,
 * so it is not taken as a user toggle. Afterwards CheckedListener is attached. It runs the usual
 * change-listener check, reverts the widget on a veto, and otherwise stores the new value through
 * setChecked. While enabled, the base class binding is left as it is.
 */
package com.ralsalia.iris.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Switch preference that shows its switch as off while the preference is disabled.
 */
public class DisEnableCloseSwitchPreference extends SwitchPreference {
    private final CheckedListener checkListener = new CheckedListener();
    private SharedPreferences prefs;

    public DisEnableCloseSwitchPreference(Context context) {
        super(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public DisEnableCloseSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public DisEnableCloseSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public DisEnableCloseSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // When enabled, nothing extra is done, and the widget keeps the listener and checked state
        // set by the base bind.
        if (isEnabled()) {
            return;
        }
        Log.d("DisEnableCloseSwitchPre", "onBindView() isEnabled called with: view = [" + view + "]");
        View checkableView = view.findViewById(android.R.id.switch_widget);
        if (checkableView instanceof Checkable) {
            // The listener attached by the base bind is removed first, because otherwise
            // setChecked(false) would be reported as a user change and could store false.
            if (checkableView instanceof Switch) {
                ((Switch) checkableView).setOnCheckedChangeListener(null);
            }

            ((Checkable) checkableView).setChecked(false);

            if (checkableView instanceof Switch) {
                ((Switch) checkableView).setOnCheckedChangeListener(checkListener);
            }
        }
    }

    private class CheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changes made while disabled are dropped, so the widget may move but the preference
            // value stays the same.
            if (!isEnabled()) {
                return;
            }

            // callChangeListener lets a preference change listener veto the value; on a veto the
            // widget is flipped back and nothing is stored.
            if (!callChangeListener(isChecked)) {
                // Listener didn't like it, change it back.
                buttonView.setChecked(!isChecked);

                return;
            }

            // Stores the accepted value in the preference itself, which also updates the checked
            // state the next bind reads.
            DisEnableCloseSwitchPreference.this.setChecked(isChecked);
        }

    }
}
