/*
 * Switch preference whose bound widget area (R.id.rel_widget) runs an optional action callback
 * when tapped, through a PreferenceClickForwarder that holds this preference.
 */
package com.ralsalia.iris.multimediaenhancement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralsalia.iris.R;
import com.ralsalia.iris.widget.DisEnableCloseSwitchPreference;

public class DeviderSwitchPreference extends DisEnableCloseSwitchPreference {
    public DeviderSwitchPreference(Context context) {
        super(context);
    }

    public DeviderSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviderSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeviderSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Package-private so PreferenceClickForwarder can read it at click time; while it is null, a
     * tap on the widget area does nothing.
     */
    ClickCallback clickCallback;

    public void setClickCallback(ClickCallback callback) {
        clickCallback = callback;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The listener is attached again on every bind because the preference's views can be
        // rebuilt; a layout without this view gets no forwarding.
        View devider = view.findViewById(R.id.rel_widget);
        if (devider != null) {
            devider.setOnClickListener(new PreferenceClickForwarder(this));
        }
    }

    public interface ClickCallback {
        void onActionClick();
    }
}
