/*
 * Content observer that turns on app-wide debug logging on every change it receives.
 * AutomaticCctController debug is then set only if iris_openauto_cct_debug reads exactly 1024.
 */
package com.ralsalia.iris;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

class DebugSettingObserver extends ContentObserver {
    final App app;
    DebugSettingObserver(App app, Handler handler){
        super(handler);
        this.app = app;
    }
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        Log.w("IRisApp",
                "iris : opendebug]!");
        // Nothing here ever sets the flag back to false.
        App.debugEnabled = true;
        int value = 0;
        try {
            value = Settings.Secure.getInt(app.getContentResolver(), "iris_openauto_cct_debug");
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting counts as 0, so CCT debug stays off.
            value = 0;
        }
        com.ralsalia.iris.ambient.AutomaticCctController.debug = App.debugEnabled && value == 1024;
    }
}
