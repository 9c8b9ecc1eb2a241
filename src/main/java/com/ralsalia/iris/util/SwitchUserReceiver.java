/*
 * Runs init on the ProgramManager instance again with the receiving context when the
 * com.ralsalia.iris.switch_user action arrives; any other action is only logged as an error.
 */
package com.ralsalia.iris.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralsalia.iris.program.ProgramManager;

public class SwitchUserReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if("com.ralsalia.iris.switch_user".equals(intent.getAction())) {
            ProgramManager.getInstance().init(context);
        } else {
            Log.e("SwitchUserReceiver", "Received unsupported intent");
        }
    }
}
