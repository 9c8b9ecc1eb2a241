/*
 * Runs 2000 ms after night display is turned off: it lets the notify view's button take presses
 * again, then shows the hint through showHint.
 */
package com.ralsalia.iris.floatnotify;

import android.content.Context;

class ResetEyeComfortTask implements Runnable{
    final FloatNotification owner;
    final Context context;

    ResetEyeComfortTask(FloatNotification owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        this.owner.notifyView.setEyeConfortModeAnaimating(false);
        this.owner.showHint(this.context);
    }
}
