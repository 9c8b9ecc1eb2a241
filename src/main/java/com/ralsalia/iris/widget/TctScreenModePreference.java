/*
 * Shows a color-temperature seek bar with warm, default and cold labels for the current advanced
 * color mode. getView binds the bar only when settings exist and the current mode is advanced, and
 * setSettings stores a new ColorModeInfo and rebinds only if a bar is already shown. Label clicks
 * and ScreenSeekBarListener write into settings.currentMode and then call updateShareInfo, which
 * passes the settings to the listener. The enabled state follows the "adaptive_light" and
 * "reading_mode_always_enable" preferences through a change listener that is registered in the
 * constructor and removed in onDetached.
 */
package com.ralsalia.iris.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralsalia.iris.App;
import com.ralsalia.iris.R;
import com.ralsalia.iris.screencolor.ColorModeInfo;
import com.ralsalia.iris.screencolor.ColorModeListener;
import com.ralsalia.iris.screencolor.util.ColorInterpolator;
import com.ralsalia.iris.screencolor.util.ColorModeContext;
import com.ralsalia.iris.util.ColorMode;

public class TctScreenModePreference extends Preference  implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Fixed once per instance: on APIs above Q the alternate layout and seekbar drawables are
     * used, and on older ones the thumb is tinted in code.
     */
    private boolean useRLayout = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    private Context context;
    private View view;
    SeekBar seekBar;
    private TextView defaultText;
    private TextView warmText;
    private TextView coldText;
    ColorModeInfo settings;
    private ColorModeContext colorManager;
    private ColorInterpolator colorPair;
    private ColorModeListener listener;

    SharedPreferences preferences;

    public TctScreenModePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutResource(useRLayout ? R.layout.preference_tct_screen_mode_r_project_colors : R.layout.preference_tct_screen_mode);
        colorManager = new ColorModeContext(context);
        // Interpolates between two fixed ARGB colors by the mode's progress ratio to tint the
        // thumb in the older layout.
        colorPair = new ColorInterpolator(0xffd8393a, 0xff4c72bf);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences.registerOnSharedPreferenceChangeListener(this);
    }


    /**
     * Bolds the label whose position equals the progress and sets all three to normal for any
     * other value. For example, with min 2000 and max 8000 the middle is 5000, so progress 5000
     * bolds default and 5001 clears every label. If min equals the middle, warm wins because it is
     * tested first.
     */
    final void updateLabelStyles(View view, SeekBar seekBar) {
        int progress = seekBar.getProgress();
        int middle = seekBar.getMax() / 2 + seekBar.getMin() / 2;
        int min = seekBar.getMin();
        int max = seekBar.getMax();
        TextView activeLabel = null;
        if (progress == min) {
            activeLabel = warmText;
        } else if (progress == middle) {
            activeLabel = defaultText;
        } else if (progress == max) {
            activeLabel = coldText;
        }else{
            defaultText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            warmText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            coldText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            return;
        }
        if (activeLabel != null) {
            highlightLabel(activeLabel);
        }
    }

    final void updateShareInfo() {
        if (App.debugEnabled)
            Log.d("nxt@TctColorModePreference", "updateShareInfo() called");
        if (null != listener)
            listener.onColorModeApplied(settings);
    }

    /**
     * Requires seekBar and settings.currentMode to be set; getView and setSettings call this only
     * after assigning both.
     */
    private void bindSeekBar( final View view ) {

        defaultText = view.findViewById(R.id.text_default);
        warmText = view.findViewById(R.id.text_warm);
        coldText = view.findViewById(R.id.text_cold);

        // Each label click bolds itself, updates the mode, then moves the bar. The bar move is a
        // programmatic change that ScreenSeekBarListener skips, so updateShareInfo is called here
        // to report it.
        defaultText.setOnClickListener(v -> {
            highlightLabel(defaultText);
            settings.currentMode.restoreDefault();
            seekBar.setProgress(seekBar.getMax() / 2 + seekBar.getMin() / 2);
            updateShareInfo();
        });
        warmText.setOnClickListener(v -> {
            highlightLabel(warmText);
            settings.currentMode.setTemperature((int) settings.currentMode.minTemperature);
            seekBar.setProgress(seekBar.getMin());
            updateShareInfo();
        });
        coldText.setOnClickListener(v -> {
            highlightLabel(coldText);
            settings.currentMode.setTemperature((int) settings.currentMode.maxTemperature);
            seekBar.setProgress(seekBar.getMax());
            updateShareInfo();
        });
        // The range comes from the mode's temperature bounds and is set before the progress, so
        // the progress is not clamped to a previous range.
        seekBar.setMin((int) settings.currentMode.minTemperature);
        seekBar.setMax((int) settings.currentMode.maxTemperature);
        seekBar.setMin((int) settings.currentMode.minTemperature);
        seekBar.setMax((int) settings.currentMode.maxTemperature);
        seekBar.setProgress(settings.currentMode.getProgress());
        // A new listener replaces the previous one on each bind, holding the current row view for
        // label updates.
        seekBar.setOnSeekBarChangeListener(new ScreenSeekBarListener(this, view));

        // In the older layout the thumb drawable depends on the enabled state, and its tint is
        // interpolated from the progress ratio when enabled or set to a fixed grey when disabled.
        if (!useRLayout) {
            seekBar.setThumb(context.getDrawable(isEnabled() ? R.drawable.ic_seek_bar_btn : R.drawable.ic_seek_bar_btn_disable));
            seekBar.getThumb().setTint(isEnabled() ? colorPair.interpolate(settings.currentMode.getProgressRatio()) : 0xffe2e2e2);
        }
        if (!isEnabled()){
            seekBar.getProgressDrawable().setTint(0xffe2e2e2);
        }
        updateLabelStyles(view, seekBar);
    }

    /**
     * Bolds only the given label and sets the other two to normal; a view that is none of the
     * three changes nothing.
     */
    private void highlightLabel(View label) {
        if (defaultText.equals(label)) {
            defaultText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            warmText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            coldText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (warmText.equals(label)) {
            defaultText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            warmText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            coldText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (coldText.equals(label)) {
            defaultText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            warmText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            coldText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    public void onDetached() {
        Log.v("nxt@TctColorModePreference", "onDetached");
        // Releases the color manager and removes the change listener that the constructor
        // registered.
        colorManager.release();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public void setListener(ColorModeListener listener) {
        this.listener = listener;
    }

    public void setSettings(ColorModeInfo info) {
        if (info != null && !info.equals(settings)) {
            settings = new ColorModeInfo(info);
            // Without a shown seek bar the new settings are only stored; the next getView binds
            // them.
            if (view != null && seekBar != null) bindSeekBar(view);
        }
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        view = super.getView(convertView, parent);
        // With no settings or a non-advanced mode, the seek bar is neither looked up nor bound for
        // this row.
        if (settings == null) return view;
        if (!ColorMode.isAdvancedMode(settings.currentMode)) return view;
        seekBar = view.findViewById(R.id.color_seekbar);
        // The alternate layout chooses its progress drawable from the bar's own enabled state, not
        // the preference's.
        if (null != seekBar && useRLayout) {
            seekBar.setProgressDrawable(context.getDrawable( seekBar.isEnabled() ? R.drawable.tct_nxtvision_seekbar_src : R.drawable.tct_nxtvision_seekbar_disable_src));
            seekBar.setThumb(context.getDrawable(R.drawable.tct_nxtvision_seekbar_thumb));
            seekBar.setThumbOffset(10);
        }
        bindSeekBar(view);
        return view;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d("nxt@TctColorModePreference", "onSharedPreferenceChanged() called with: sharedPreferences = [" + sharedPreferences + "], key = [" + key + "]");
        // Only "adaptive_light" changes are handled, and the preference is enabled only when both
        // flags are off. A missing adaptive flag counts as on here but as off in setEnabled.
        if("adaptive_light".equals(key)) {
            boolean adaptive_lights = sharedPreferences.getBoolean(key, true);
            boolean always_on = sharedPreferences.getBoolean("reading_mode_always_enable", false);
            setEnabled(!adaptive_lights && !always_on);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both flags default to off. If either is on, the preference is disabled whatever the
        // argument and the seek bar is left as it was; for example, adaptive_light true leads to
        // super.setEnabled(false).
        boolean adaptive_lights = preferences.getBoolean("adaptive_light", false);
        boolean always_on = preferences.getBoolean("reading_mode_always_enable", false);

        if(!adaptive_lights && !always_on) {
            if (App.debugEnabled) {
                Log.d("nxt@TctColorModePreference", "setenable" + enabled);
            }
            if (seekBar != null) {
                seekBar.setEnabled(enabled);
                seekBar.setActivated(enabled);
                if (!useRLayout) {
                    // isEnabled() still returns the preference's state from before the
                    // super.setEnabled(true) call below, not the argument, so the thumb can differ
                    // from the bar's new enabled state.
                    seekBar.setThumb(context.getDrawable(isEnabled() ? R.drawable.ic_seek_bar_btn : R.drawable.ic_seek_bar_btn_disable));
                    seekBar.getThumb().setTint(isEnabled() ? colorPair.interpolate(settings.currentMode.getProgressRatio()) : 0xffe2e2e2);
                }
            }
            // The preference itself follows the preferences, not the requested state
            super.setEnabled(true);
        } else {
            super.setEnabled(false);
        }
    }
}
