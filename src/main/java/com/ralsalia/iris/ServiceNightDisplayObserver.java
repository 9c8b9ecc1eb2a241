package com.ralsalia.iris;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

class ServiceNightDisplayObserver extends ContentObserver {
    final NxtvisionControlService service;

    ServiceNightDisplayObserver(NxtvisionControlService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    /**
     * Reacts only to the night-display key, without reading its value. The binder is told false
     * while night display is on and true otherwise. Nothing happens until service.binder is
     * set.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        final String param = uri == null ? null : uri.getLastPathSegment();
        if(param != null && param.equals(Settings.Secure.NIGHT_DISPLAY_ACTIVATED)){
            if(service.isNightDisplayActivated()){
                if (service.binder == null) {
                    return;
                }
                service.binder.dispatchEnableState(false);
            } else {
                if (service.binder == null) {
                    return;
                }
                service.binder.dispatchEnableState(true);
            }
        }
    }
}
