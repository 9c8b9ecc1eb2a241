/*
 * Turns power-save and battery broadcasts into PowerSaveListener callbacks: setRegistered(true)
 * subscribes this receiver to both actions, and onReceive maps each one to onPowerSaveChanged or
 * onChargingChanged.
 */
package com.ralsalia.iris.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

public class PowerSaveReceiver extends BroadcastReceiver {

    private Context context;
    private boolean registered;

    // 电源管理器用来获取设备当前的电源管理模式
    private PowerManager powerManager;

    private PowerSaveListener listener;

    public PowerSaveReceiver(Context context) {
        this.context = context;
        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * 设置电源状态监听
     */
    public void setListener(PowerSaveListener listener) {
        this.listener = listener;
    }

    /**
     * 注册或注销广播接收器，监听低电量模式和充电状态
     */
    public void setRegistered(boolean registered) {
        // The registered flag makes repeated calls with the same value do nothing, so
        // unregisterReceiver is only called for a registered receiver.
        if (registered && !this.registered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state
            // at once and onChargingChanged fires right away.
            context.registerReceiver(this, intentFilter);
            this.registered = true;
        } else if (!registered && this.registered) {
            context.unregisterReceiver(this);
            this.registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(action)) {
            if (listener != null) {
                // The mode is read from PowerManager at delivery time rather than from the intent.
                boolean isPower = powerManager.isPowerSaveMode();
                listener.onPowerSaveChanged(isPower);
            }
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            if(listener != null) {
                // EXTRA_PLUGGED is 0 on battery and a nonzero plug type for AC, USB or wireless;
                // battery broadcasts also come on level changes, so the same charging value can
                // repeat.
                int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                boolean plugged = plugType != 0;
                listener.onChargingChanged(plugged);
            }
        }

    }

    // 低电量模式和充电状态监听
    public interface PowerSaveListener {
        void onPowerSaveChanged(boolean powerSave);
        void onChargingChanged(boolean charging);
    }
}
