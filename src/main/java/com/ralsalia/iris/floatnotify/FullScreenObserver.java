/*
 * Watches the iris_full_screen_surface setting for VideoFloatNotification: each change re-reads it
 * and, when it is now 1, calls showFloat, whose posted task still checks the iris_video_sdr2hdr
 * state and the listener.
 */
package com.ralsalia.iris.floatnotify;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

class FullScreenObserver extends ContentObserver {
    final VideoFloatNotification owner;
    final Context context;

    FullScreenObserver(VideoFloatNotification owner, Handler handler, Context context) {
        super(handler);
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (this.owner.updateFullScreenState()) {
            owner.showFloat(this.context);
        }
    }
}
