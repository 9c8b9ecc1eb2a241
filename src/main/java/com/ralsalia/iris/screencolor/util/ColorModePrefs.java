/*
 * Static helpers over the default shared preferences for the color-mode keys: new_vivid_pref holds
 * a vivid code, adv_vivid_pref an advanced code, and colormode_temperature a temperature. The
 * is*Mode checks compare new_vivid_pref to 2, 0 and 1 and fall back to the vivid_pref boolean
 * (true gives 1, false gives 0), while getVividMode falls back to 1.
 */
package com.ralsalia.iris.screencolor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralsalia.iris.util.AbsCmdWrapper;
import com.ralsalia.iris.util.ColorMode;

public class ColorModePrefs {

    public static int getVividMode(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("new_vivid_pref", 1);
    }

    public static int getColorTemperature(Context context, ColorMode mode){
        int defaultTemp;
        // Modes 5 and 0 default to DEFAULT_TEMPERATURE, and every other mode and null default to
        // 6500; a saved value always wins.
        if((mode != null && 5 == mode.getMode()) || (mode != null && mode.getMode() == 0 )){
            defaultTemp = AbsCmdWrapper.DEFAULT_TEMPERATURE;
        }else {
            defaultTemp = 6500;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("colormode_temperature", defaultTemp);
    }



    private static int getDefaultVividMode(SharedPreferences sp) {
        boolean vivid_mode = sp.getBoolean("vivid_pref", true);
        return vivid_mode ? 1 : 0;
    }



    public static boolean isStandardMode(SharedPreferences sp) {
        return sp.getInt("new_vivid_pref", getDefaultVividMode(sp)) == 2;
    }

    public static int getAdvVividMode(Context context){
        int mode = PreferenceManager.getDefaultSharedPreferences(context).getInt("adv_vivid_pref", 10);
        return mode;
    }

    public static void saveColorTemperature(int temperature, SharedPreferences preferences){
        preferences.edit().putInt("colormode_temperature", temperature).apply();
    }



    public static void saveColorMode(int colormode, SharedPreferences sharedPreferences){
        // Maps a color-mode number to a vivid code: 1 to 2, 2 to 0, 5 to 10, 6 to 12 and 7 to 11;
        // -1, 0 and any other value give 1.
        int vividMode = 1;
        if(colormode != -1 && colormode != 0){
            if(colormode == 1){
                vividMode = 2;
            }else if(colormode == 2){
                vividMode = 0;
            }else if(colormode == 5){
                vividMode = 10;
            }else if(colormode == 6){
                vividMode = 12;
            }else if(colormode == 7){
                vividMode = 11;
            }else {
                vividMode = 1;
            }
        }
        Log.d("nxt@NColorModeSpUtil", "saveColorMode() called with: colorMode = ["+colormode+"], sharedPreferences = ["+sharedPreferences+"]");
        sharedPreferences.edit().putInt("new_vivid_pref", vividMode).apply();
        // Codes of 10 and up, which come from modes 5, 6 and 7, are also stored in adv_vivid_pref,
        // so saving a basic code later leaves the last advanced one in place.
        if(vividMode >= 10) {
            sharedPreferences.edit().putInt("adv_vivid_pref", vividMode).apply();
        }
    }

    public static boolean isSoftMode(SharedPreferences sp) {
        return sp.getInt("new_vivid_pref", getDefaultVividMode(sp)) == 0;
    }

    public static boolean isDefaultMode(SharedPreferences sp) {
        return sp.getInt("new_vivid_pref", getDefaultVividMode(sp)) == 1;
    }
}
