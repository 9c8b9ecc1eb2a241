package com.ralsalia.iris.util;

import android.util.Log;

import com.ralsalia.iris.App;

/**
 * Both flags also need App.debugEnabled. sFeatureDebug starts false, so logFeature prints nothing
 * unless it is set.
 */
public class DebugLog {
   private static boolean sFeatureDebug ;
   private static boolean sSdrDebug = true;

    /**
     * Description:  Print the log of individual functions
     */
    public static void logFeature(String funName) {
        if (sFeatureDebug && App.debugEnabled) {
            Log.d("nxt@feature_debug",funName+" called");
        }
    }

    /**
     * Description:  Print the log of sdr2hdr
     */
    public static void logSdrToHdr(String funName) {
        if (sSdrDebug && App.debugEnabled) {
            Log.d("nxt@sdr2hdr_debug",funName+" called");
        }
    }
}
