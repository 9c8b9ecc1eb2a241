/*
 * Radio-button preference that lets the user pick one of the advanced color modes and reports the
 * pick to a ColorModeListener. Button state comes from two sources that can arrive in either
 * order: getView supplies the item view and setColorModeInfo supplies the data. Each calls
 * updateButtons, which does nothing until both are present, so whichever arrives second fills in
 * the buttons. A click edits the stored ColorModeInfo and passes it on.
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

/**
 * Three radio buttons for advanced modes 5, 7 and 6. A button whose mode is absent from
 * nColorModes is hidden. Each visible button is tagged with its ColorMode, which onClick reads.
 */
public class AdvRadioGroupPreference extends Preference implements View.OnClickListener {
    /**
     * Built from the value given to setColorModeInfo; onClick changes its fields in place.
     */
    private ColorModeInfo colorModeInfo;
    private ColorModeListener changeListener;
    private SharedPreferences prefs;
    /**
     * Latest view from getView; null until the preference is first shown.
     */
    private View itemView;
    private RadioButton standardButton;
    private RadioButton gentleButton;

    public AdvRadioGroupPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_radiogroup_adv);
    }

    public AdvRadioGroupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_radiogroup_adv);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void updateButtons() {
        // Returns until a view is bound and the info lists at least one mode, so an early
        // setColorModeInfo just waits for getView.
        if (itemView == null || colorModeInfo == null || colorModeInfo.nColorModes == null
            || colorModeInfo.nColorModes.length <= 0) {
            return;
        }
        RadioButton vividButton = itemView.findViewById(R.id.preference_radiobutton_vivid);
        standardButton = itemView.findViewById(R.id.preference_radiobutton_standard);
        gentleButton = itemView.findViewById(R.id.preference_radiobutton_gentle);
        // The labels come from ColorMode, not from the layout: the vivid button shows the gamut
        // name and the standard button shows the display name.
        vividButton.setText(ColorMode.getGamutNameRes());
        standardButton.setText(ColorMode.getDisplayNameRes());

        // All three buttons get the click listener, even ones hidden below; onClick acts only on a
        // view whose tag is a ColorMode.
        standardButton.setOnClickListener(this);
        vividButton.setOnClickListener(this);
        gentleButton.setOnClickListener(this);

        // A button is shown only when findByMode finds its code in nColorModes, and then its tag
        // is set to that ColorMode.
        ColorMode vivid = ColorMode.findByMode(colorModeInfo.nColorModes, 5);
        if (vivid != null) {
            vividButton.setTag(vivid);
            vividButton.setVisibility(View.VISIBLE);
        } else {
            vividButton.setVisibility(View.GONE);
        }
        ColorMode standard = ColorMode.findByMode(colorModeInfo.nColorModes, 7);
        if (standard != null) {
            standardButton.setTag(standard);
            standardButton.setVisibility(View.VISIBLE);
        } else {
            standardButton.setVisibility(View.GONE);
        }

        ColorMode gentle = ColorMode.findByMode(colorModeInfo.nColorModes, 6);
        if (gentle != null) {
            gentleButton.setTag(gentle);
            gentleButton.setVisibility(View.VISIBLE);
        } else {
            gentleButton.setVisibility(View.GONE);
        }

        // Checks the button for the current mode; any other code, for example 3, falls back to the
        // vivid button.
        if (colorModeInfo.currentMode.getMode() == 5) {
            vividButton.setChecked(true);
        } else if (colorModeInfo.currentMode.getMode() == 7) {
            standardButton.setChecked(true);
        } else if (colorModeInfo.currentMode.getMode() == 6){
            gentleButton.setChecked(true);
        } else {
            vividButton.setChecked(true);
        }
    }

    public void setChangeListener(ColorModeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setColorModeInfo(ColorModeInfo newColorModeInfo) {
        // A null value or one equal to the stored info is ignored, so the buttons are rebuilt only
        // on a real change.
        if (newColorModeInfo == null || newColorModeInfo.equals(colorModeInfo)) {
            return;
        }
        // Keeps its own ColorModeInfo built from the argument, so onClick edits this object and
        // not the caller's.
        colorModeInfo = new ColorModeInfo(newColorModeInfo);
        updateButtons();
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // A view can be new or recycled, so the buttons are set up again from the stored info on
        // every bind.
        itemView = super.getView(convertView, parent);
        updateButtons();
        return itemView;
    }

    /**
     * Hidden buttons carry no ColorMode tag and are ignored. The stored info is changed in place
     * before it is handed to the listener, and onAdvMode is recomputed from the chosen mode.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof ColorMode) {
            ColorMode newColorMode = (ColorMode) v.getTag();
            colorModeInfo.currentMode = newColorMode;
            colorModeInfo.onAdvMode = ColorMode.isAdvancedMode(newColorMode);
            // The listener is optional; with none set, the stored info still changes but nobody is
            // told.
            if (changeListener != null) {
                changeListener.onColorModeSelected(colorModeInfo);
            }
        }
    }
}
