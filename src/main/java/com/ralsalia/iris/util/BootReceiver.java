/*
 * After boot completes, runs init on the ProgramManager instance with the receiving context; any
 * other action is only logged as an error. prefs is reloaded on every broadcast.
 */
package com.ralsalia.iris.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralsalia.iris.program.ProgramManager;

public class BootReceiver extends BroadcastReceiver {
    private SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            ProgramManager.getInstance().init(context);
        } else {
            Log.e("BootReceiver", "Received unsupported intent");
        }
    }
}
