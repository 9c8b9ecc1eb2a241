/*
 * Watches a content URI and, when the last path segment of the changed URI equals the service's
 * readingModeAlwaysEnableKey, pushes an enable state through the service binder. Any other URI, a
 * null URI or a null binder ends the call without dispatching.
 */
package com.ralsalia.iris;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class AltModeSettingObserver extends ContentObserver {
    final NxtvisionControlService service;

    AltModeSettingObserver(NxtvisionControlService s, Handler handler) {
        super(handler);
        this.service = s;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        String lastPathSegment = uri == null ? null : uri.getLastPathSegment();
        boolean refreshReadingMode = false;
        if (lastPathSegment != null && lastPathSegment.equals(NxtvisionControlService.readingModeAlwaysEnableKey)) {
            refreshReadingMode = true;
        }
        int enable = -1;
        if (refreshReadingMode) {
            if (service.isReadingModeEnabled()) {
                if (service.binder == null) return;
                enable = 0;
            } else {
                if (service.binder == null) return;
                enable = 1;
            }
            // Sends the inverse of isReadingModeEnabled, so true goes out only when that call
            // returned false.
            service.binder.dispatchEnableState(enable == 1);
        }
    }
}
