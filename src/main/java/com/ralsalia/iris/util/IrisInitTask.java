/*
 * Runnable that AppListManager.loadLists starts on a new thread to fill the manager's lists in one
 * pass. It first creates and registers both DisplayListObservers, with handlers on the main
 * looper, because addImageApps uses multimediaApps without a null check. It then rebuilds the
 * launcher and game lists. Last, it loads the resource-backed lists, where each load-once list
 * skips loading when already filled.
 */
package com.ralsalia.iris.util;

import android.content.Context;
import android.os.Handler;

import com.ralsalia.iris.apps.DisplayListObserver;

class IrisInitTask implements Runnable {

    final AppListManager appListManager ;
    final Context context;

    IrisInitTask(AppListManager appListManager, Context context) {
        this.appListManager = appListManager;
        this.context = context;
    }

    @Override
    public void run() {
        appListManager.multimediaApps = new DisplayListObserver(context, new Handler(context.getMainLooper()), "iris_multimedia_enhancement");
        appListManager.multimediaApps.register();
        appListManager.readingModeApps = new DisplayListObserver(context, new Handler(context.getMainLooper()), "iris_readingmode");
        appListManager.readingModeApps.register();

        appListManager.addImageApps(context, "image/*");
        AppListManager.loadLauncherPackages(context);
        AppListManager.loadGameList(context);

        appListManager.loadHwDecoderWhitelist(context);
        appListManager.loadSmartKeyBlacklist(context);
        appListManager.loadVideoNotificationBlacklist(context);
        appListManager.loadWhitelists(context);
    }

}
