/*
 * Reacts to control broadcasts by forwarding them to the owning BaseService. A sunshine action
 * sets the switch state, and a save-package action adds a name to the shared app list. Screen on,
 * screen off and boot completed each drive the service's feature controller.
 */
package com.ralsalia.iris;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.ralsalia.iris.util.AppListManager;

class ControlBroadcastReceiver extends BroadcastReceiver {
    /**
     * Holds the service that owns the feature controller, screen monitor and content resolver used
     * by each branch.
     */
    final BaseService service;

    ControlBroadcastReceiver(BaseService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (App.debugEnabled && action != null) {
            Log.d("nxt@BaseService", action);
        }
        if ("com.ralsalia.iris.sunshine_enable_setting".equals(intent.getAction())) {
            boolean enabled = intent.getBooleanExtra("open", false);
            service.setSwitchState(enabled);
        } else  if ("com.ralsalia.iris.save_package_as_game".equals(intent.getAction())) {

            String packageName = intent.getStringExtra("gamepackagename");
            // The contains check keeps a repeated broadcast from adding the same package twice.
            if (!AppListManager.sAppList.contains(packageName)) {
                AppListManager.sAppList.add(packageName);
            }

        } else if (action != null && action.equals(Intent.ACTION_SCREEN_ON)) {

            service.onScreenUnlocked();
            if(this.service.isSdrToHdrEnabled()){
                int result = Settings.Secure.getInt(service.getContentResolver(),
                        "iris_report_wallpaper_visibility", 1);
                boolean wallpaperVisible = result == 1;
                String pkg = service.screenMonitor.getCurrentPackage();
                // Auto SDR-to-HDR opens only when the wallpaper is hidden and the foreground
                // package is neither of these two.
                boolean launcher =( "com.tcl.android.launcher".equals(pkg) || "com.android.systemui".equals(pkg) );
                if(!wallpaperVisible && !launcher){
                    service.featureController.openAutoSdrToHdr();
                }
            }
        } else if (action != null && action.equals(Intent.ACTION_SCREEN_OFF)) {
            service.onScreenOn();
        }else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            boolean nightDisplayOn=  service.isNightDisplayActivated();
            if(nightDisplayOn){
                service.featureController.releaseResources();
            }
            // Resets the stored SDR-to-HDR value to "00" at each boot, after releasing resources
            // when night display is already on.
            Settings.Secure.putString(service.getContentResolver(), "iris_video_sdr2hdr", "00");
        }
    }
}
