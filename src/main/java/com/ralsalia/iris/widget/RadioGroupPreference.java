/*
 * Shows a radio-button preference for picking a screen color mode: vivid, standard, gentle or
 * customize. getView keeps the inflated row and setSettings stores a new ColorModeInfo built from
 * the given info, and both then call bindViews. bindViews shows only the buttons whose mode
 * appears in settings.nColorModes, tags each shown button with its ColorMode and checks the one
 * that matches currentMode. A click on a tagged button writes that mode into the stored settings
 * and hands the settings to the listener.
 */
package com.ralsalia.iris.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.ralsalia.iris.R;
import com.ralsalia.iris.screencolor.ColorModeInfo;
import com.ralsalia.iris.screencolor.ColorModeListener;
import com.ralsalia.iris.util.ColorMode;

public class RadioGroupPreference extends Preference implements View.OnClickListener {
    private View view;
    private ColorModeListener listener;
    private ColorModeInfo settings;
    private RadioButton standardButton, gentleButton, customizeButton;
    private SharedPreferences sharedPreferences;


    public RadioGroupPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_radiogroup);
    }

    public RadioGroupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_radiogroup);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns true as soon as one entry of nColorModes counts as an advanced mode, and false for a
     * null array or when no entry does; bindViews uses it to decide whether the customize button
     * is visible.
     */
    private boolean hasAnySupportedMode() {
        if (settings.nColorModes != null) {
            for (ColorMode colorMode : settings.nColorModes) {
                if (ColorMode.isAdvancedMode(colorMode)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void bindViews() {
        // The row view and the settings can arrive in either order, and both getView and
        // setSettings call this method, so binding takes effect on whichever call comes second.
        if (view == null || settings == null ) return;
        // With an empty or missing mode list the buttons keep their layout state and get no
        // listeners or tags.
        if (settings.nColorModes== null || settings.nColorModes.length<=0) return;

        RadioButton vividButton = view.findViewById(R.id.preference_radiobutton_vivid);
        standardButton = view.findViewById(R.id.preference_radiobutton_standard);
        gentleButton = view.findViewById(R.id.preference_radiobutton_gentle);
        customizeButton = view.findViewById(R.id.preference_radiobutton_customize);
        standardButton.setText(ColorMode.getStandardNameRes());
        standardButton.setOnClickListener(RadioGroupPreference.this);
        vividButton.setOnClickListener(RadioGroupPreference.this);
        gentleButton.setOnClickListener(RadioGroupPreference.this);
        customizeButton.setOnClickListener(RadioGroupPreference.this);

        // Mode number 0 is looked up for the vivid button, 2 for the standard button and 1 for the
        // gentle button; a button whose mode is not found is hidden and keeps no new tag.
        ColorMode colorMode = null;
        if ((colorMode = ColorMode.findByMode(settings.nColorModes, 0)) != null) {
            vividButton.setTag(colorMode);
            vividButton.setVisibility(View.VISIBLE);
        } else {
            vividButton.setVisibility(View.GONE);
        }

        if ((colorMode = ColorMode.findByMode(settings.nColorModes, 2)) != null) {
            standardButton.setTag(colorMode);
            standardButton.setVisibility(View.VISIBLE);
        } else {
            standardButton.setVisibility(View.GONE);
        }

        if ((colorMode = ColorMode.findByMode(settings.nColorModes, 1)) != null) {
            gentleButton.setTag(colorMode);
            gentleButton.setVisibility(View.VISIBLE);
        } else {
            gentleButton.setVisibility(View.GONE);
        }

        // The customize button is tagged only when defaultAdvMode exists; otherwise onClick
        // ignores clicks on it because it has no ColorMode tag.
        if (null != (colorMode = settings.defaultAdvMode)) {
            customizeButton.setTag(colorMode);
        }

        customizeButton.setVisibility(hasAnySupportedMode() ? View.VISIBLE : View.GONE);

        // Two or fewer modes hide the gentle button even if mode 1 was found above. For example, a
        // list of length 2 that holds modes 0 and 1 shows vivid but not gentle.
        if(settings.nColorModes.length <=2) {
            gentleButton.setVisibility(View.GONE);
        }

        RadioButton checkedButton = null;
        // Advanced modes check customize; otherwise vivid, P3 and sRGB map to vivid, standard and
        // gentle, and any other mode falls back to checking vivid.
        if (!ColorMode.isAdvancedMode(settings.currentMode)) {
            if (ColorMode.isVividMode(settings.currentMode)) {
                checkedButton = vividButton;
            } else if (ColorMode.isP3Mode(settings.currentMode)) {
                checkedButton = standardButton;
            } else if (ColorMode.isSrgbMode(settings.currentMode)) {
                checkedButton = gentleButton;
            } else {
                vividButton.setChecked(true);
                return;
            }
        } else {
            checkedButton = customizeButton;
        }
        checkedButton.setChecked(true);
    }

    public void setListener(ColorModeListener listener) {
        this.listener = listener;
    }

    public void setSettings(ColorModeInfo info) {
        // Null or equal info is ignored, so setting the same info again does not rebind the
        // buttons.
        if (info != null && !info.equals(settings)) {
            settings = new ColorModeInfo(info);
            bindViews();
        }
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        view = super.getView(convertView, parent);
        bindViews();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only buttons that bindViews tagged react, and bindViews tags them only after settings is
        // set, so settings is non-null here.
        if(v.getTag() instanceof ColorMode) {
            ColorMode mode = (ColorMode) v.getTag();
            settings.currentMode = mode;
            // The listener receives the stored settings object itself, so later clicks change the
            // same instance it was given.
            settings.onAdvMode = ColorMode.isAdvancedMode(mode);
            if (null != listener)
                listener.onColorModeSelected(settings);
        }
    }
}
