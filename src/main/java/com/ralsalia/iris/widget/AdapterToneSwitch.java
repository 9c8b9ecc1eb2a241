/*
 * Switch preference whose enabled state follows the current color mode in a ColorModeInfo it keeps
 * for itself. Only the two-argument constructor, the one used when a preference is inflated from
 * XML, registers it as a listener on the default shared preferences, and unregisterPrefListener
 * removes that registration, so the owner should call it when done. setChangeListener only stores
 * a listener.
 */
package com.ralsalia.iris.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

import com.ralsalia.iris.screencolor.ColorModeInfo;
import com.ralsalia.iris.screencolor.ColorModeListener;

public class AdapterToneSwitch extends SwitchPreference implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ColorModeInfo colorModeInfo;
    private ColorModeListener colorModeListener;

    public AdapterToneSwitch(Context context) {
        super(context);
    }

    public AdapterToneSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering here holds a reference to this preference in the default preferences until
        // unregisterPrefListener runs.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    public AdapterToneSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdapterToneSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void unregisterPrefListener() {
        // Uses the default preferences for getContext(), the same instance the two-argument
        // constructor registered with.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    public void setChangeListener(ColorModeListener colorModeListener) {
        this.colorModeListener = colorModeListener;
    }

    public void setColorModeInfo(ColorModeInfo newColorModeInfo) {
        // A null value or one equal to the stored info is ignored, so enabling is recomputed only
        // when the info really changes.
        if (newColorModeInfo == null || newColorModeInfo.equals(colorModeInfo)) {
            return;
        }
        // Keeps its own ColorModeInfo built from the argument instead of holding the caller's
        // object.
        colorModeInfo = new ColorModeInfo(newColorModeInfo);
        // Enabled exactly when the new current mode reports isAdvanced(); otherwise the switch is
        // disabled.
        setEnabled(newColorModeInfo.currentMode.isAdvanced());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
