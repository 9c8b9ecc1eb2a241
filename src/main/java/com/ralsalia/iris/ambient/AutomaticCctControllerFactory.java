/*
 * Builds the ambient colour-temperature controller: each call creates a new AutomaticCctController
 * on the app's background looper, keeps it in a static field, and returns it or, when the
 * double_lightsensor system property is true, an AutomaticCctController2 built around it. A null
 * context logs an error and returns null.
 */
package com.ralsalia.iris.ambient;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import com.ralsalia.iris.App;

public class AutomaticCctControllerFactory {
	private static Context context = App.getAppContext();
	private static AutomaticCctController controller;

	public static AmbientCctController generate(AmbientCctController.CctListener cctListener) {
		if (context != null) {
			controller = new AutomaticCctController(
					((App) context).getBackgroundLooper(),
					cctListener);
			if (SystemProperties.getBoolean("ro.config.double_lightsensor", false)) {
				return new AutomaticCctController2(cctListener, controller);
			}
			return controller;
		}
		Log.e("AutomaticCctControllerFactory", "generateAutomaticCctController: context is null");
		return null;
	}
}
