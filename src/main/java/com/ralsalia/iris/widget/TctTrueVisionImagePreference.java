/*
 * Shows a demo image with a notice text that is visible only while the preference is disabled. The
 * notice text is chosen through IrisEnhanceActivity's reading-mode and night-display checks on the
 * default shared preferences. onBindView sets the text and visibility when the row is bound, and
 * setEnabled updates them later through the kept noticeView.
 */
package com.ralsalia.iris.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.R;

public class TctTrueVisionImagePreference extends Preference {
    private SharedPreferences preferences;
    private TextView noticeView;

    public TctTrueVisionImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.iris_demo_lottie_image);
    }


    /**
     * Drops only the cached preferences reference; setEnabled fetches them again when needed.
     */
    public void release(){
        if (preferences != null) preferences = null;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The notice view is kept so setEnabled can update it after binding.
        noticeView = view.findViewById(R.id.tv_notice_sddddd);
        boolean readingModeOn = IrisEnhanceActivity.isReadingModeAlwaysEnable(preferences);
        // As in setEnabled, the night-mode text is set after the reading-mode text, so it wins
        // when both are on.
        if (readingModeOn){
            noticeView.setText(R.string.iris_reading_mode_notice);
        }
        if (IrisEnhanceActivity.isNightDisplay(preferences)) noticeView.setText(R.string.iris_night_mode_notice);
        // Visibility uses isEnabled(), so a disabled preference shows the notice even if neither
        // mode is on.
        noticeView.setVisibility(isEnabled() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // setEnabled can run before onBindView, so the preferences are fetched here if needed;
        // noticeView is still null then, and only the enabled state changes.
        if (preferences==null) preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean readingModeOn = IrisEnhanceActivity.isReadingModeAlwaysEnable(preferences);
        boolean nightDisplayOn = IrisEnhanceActivity.isNightDisplay(preferences);
        // When neither mode is on, the text keeps whatever it last held and only the visibility
        // changes.
        if (noticeView!=null ) {
            if (readingModeOn) noticeView.setText(R.string.iris_reading_mode_notice);
            if (nightDisplayOn) noticeView.setText(R.string.iris_night_mode_notice);
            noticeView.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }
}
