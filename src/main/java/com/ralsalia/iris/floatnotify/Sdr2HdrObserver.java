/*
 * Watches the iris_video_sdr2hdr setting for VideoFloatNotification: each change re-reads it and,
 * when it is now on, calls showFloat, whose posted task still needs full screen, no earlier prompt
 * and no veto.
 */
package com.ralsalia.iris.floatnotify;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

class Sdr2HdrObserver extends ContentObserver {
    final VideoFloatNotification owner;
    final Context context;

    Sdr2HdrObserver(VideoFloatNotification owner, Handler handler, Context context) {
        super(handler);
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (this.owner.updateSdrState()) {
            owner.showFloat(this.context);
        }
    }
}
