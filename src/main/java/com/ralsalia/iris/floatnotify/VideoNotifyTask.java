/*
 * Main-thread gate for the video prompt: it calls showFloatDirectly only when the prompt is not
 * yet marked done, sdrEnabled and fullScreenEnabled are both set, a listener exists and that
 * listener does not intercept the video type. The listener is checked last, so
 * interceptNotification, with its Settings writes, runs only once every other condition passes.
 */
package com.ralsalia.iris.floatnotify;

import android.content.Context;
import android.util.Log;

class VideoNotifyTask implements Runnable {
    final VideoFloatNotification owner;
    final Context context;

    VideoNotifyTask(VideoFloatNotification owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        Log.d("VideoFloatNotification", "showNotification() called with: hasNotified() = "
                + this.owner.hasNotified() + "isDecording = "
                + this.owner.sdrEnabled + "isFUllScreenSureface = "
                + this.owner.fullScreenEnabled + "mCallback = "
                + this.owner.stateListener);
        if (!this.owner.hasNotified()
                && this.owner.sdrEnabled && this.owner.fullScreenEnabled
                && this.owner.stateListener != null
                && this.owner.stateListener.interceptNotification(this.owner.getType()) != true) {
            this.owner.showFloatDirectly(this.context);
        }
    }
}
