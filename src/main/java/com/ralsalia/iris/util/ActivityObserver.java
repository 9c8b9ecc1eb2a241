/*
 * Binder-side observer that receives resumed-activity reports from the performance service and
 * hands each one, unchanged, to ForegroundUtils.dispatchActivityChange for filtering and fan-out.
 */
package com.ralsalia.iris.util;

import tct.performance.IActivityStatusObserver;

class ActivityObserver extends IActivityStatusObserver.Stub {

    final ForegroundUtils foreground;

    ActivityObserver(ForegroundUtils foreground) {
        this.foreground = foreground;
    }

    @Override
    public void onResumedActivityChanged(String activityLabel,
        String activityClass, int activityFlags) {
        foreground.dispatchActivityChange(activityLabel, activityClass, activityFlags);
    }
}
