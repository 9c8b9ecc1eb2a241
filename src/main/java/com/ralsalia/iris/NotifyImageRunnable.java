/*
 * Runnable that asks the IrisNotificationManager singleton to show the image-type notification,
 * using the context held by the control binder it was built with.
 */
package com.ralsalia.iris;

import com.ralsalia.iris.floatnotify.IrisNotificationManager;

class NotifyImageRunnable implements Runnable {
	final NxtvisionControlService.ControlBinder controller;

	NotifyImageRunnable(NxtvisionControlService.ControlBinder binder) {
		this.controller = binder;
	}

	@Override
	public void run() {
		IrisNotificationManager.getInstance().showNotification(controller.context, "iris_notify_type_image");
	}
}
