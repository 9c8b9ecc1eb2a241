/*
 * Forwards screen-on and screen-off broadcasts to the controller's light sensor through
 * onScreenChanged; other actions and null actions are ignored. QdcmController.initialize creates
 * lightSensor before it registers this receiver.
 */
package com.ralsalia.iris.qdcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver {
    final QdcmController owner;

    ScreenStateReceiver(QdcmController owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals("android.intent.action.SCREEN_ON")) {
            owner.lightSensor.onScreenChanged(true);
        } else if (action != null && action.equals("android.intent.action.SCREEN_OFF")) {
            owner.lightSensor.onScreenChanged(false);
        }
    }
}
