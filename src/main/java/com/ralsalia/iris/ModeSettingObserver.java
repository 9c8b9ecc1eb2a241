/*
 * Same flow as the reading-mode-always observer but keyed on readingModeKey: a change to that URI
 * segment makes the service binder dispatch the inverse of isReadingModeEnabled, while any other
 * URI, a null URI or a missing binder dispatches nothing.
 */
package com.ralsalia.iris;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class ModeSettingObserver extends ContentObserver {
    final NxtvisionControlService service;

    ModeSettingObserver(NxtvisionControlService s, Handler handler) {
        super(handler);
        this.service = s;
    }

    @Override
	public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
		String lastPathSegment = uri == null ? null : uri.getLastPathSegment();
		boolean refreshReadingMode = false;
		if (lastPathSegment != null && lastPathSegment.equals(NxtvisionControlService.readingModeKey)) {
			refreshReadingMode = true;
		}
		int enable = -2;
		if (refreshReadingMode) {
			if (service.isReadingModeEnabled()) {
				if (service.binder == null) return;
				enable = 0;
			} else {
				if (service.binder == null) return;
				enable = 1;
			}
			service.binder.dispatchEnableState(enable == 1);
		}
	}
}
