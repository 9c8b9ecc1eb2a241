/*
 * On each broadcast it reloads the game list and the launcher packages, then the image apps once
 * the multimedia observer exists.
 */
package com.ralsalia.iris.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralsalia.iris.App;

/**
 * Registered by App for added and removed packages: rebuilds the app lists, so that an app installed
 * later is found by the services and a removed one leaves the game and launcher lists.
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action and package are only logged, so any broadcast, for any package,
        // triggers the full reload.
        if (App.debugEnabled) {
            Log.d("nxt@PackageChangeReceiver", "onReceive() called with: intent = [" + intent + "]");
        }
        AppListManager.loadGameList(context);
        AppListManager.loadLauncherPackages(context);
        // The observer is created by IrisInitTask; until then there is nothing to add to.
        if (AppListManager.getInstance().multimediaApps != null) {
            AppListManager.getInstance().addImageApps(context, "image/*");
        }
    }
}
