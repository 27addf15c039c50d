package com.misarel.everisk.infoManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Caches the last battery level, scale and USB state. They stay -1, -1 and false until a broadcast
 * arrives.
 */
public class BatteryChangedReceiver extends BroadcastReceiver {
    private int level = -1;
    private int scale = -1;
    private boolean usbConnected = false;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isUsbConnected() {
        return usbConnected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // ACTION_BATTERY_LOW and ACTION_BATTERY_OKAY match neither branch and change nothing.
        if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
            // 当前电池剩余量
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            setLevel(level);
            // 电池总容量
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            setScale(scale);
            // 当前充电状态
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // 手机正在充电中
            boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING)
                    || (status == BatteryManager.BATTERY_STATUS_FULL);
            // 未充电
            if (!isCharging) {
                usbConnected = false;
            } else {
                // USB counts as connected only while charging or full from a USB plug. AC or
                // wireless power, or a plugged but discharging battery, count as not connected.
                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // USB连接
                usbConnected = (chargePlug == BatteryManager.BATTERY_PLUGGED_USB);
            }
        } else if (action.equals("android.hardware.usb.action.USB_STATE")) {
            // A missing "connected" extra reads as false. Battery broadcasts also overwrite
            // usbConnected, so the value reflects whichever event came last.
            usbConnected = intent.getExtras().getBoolean("connected");
        }

    }

    //广播多个事件
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        //电量变化
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        //电量低
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        //电量OK
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction("android.hardware.usb.action.USB_STATE");

        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once.
        context.registerReceiver(this, intentFilter);
    }

    public void unregister(Context context) {
        // The platform throws IllegalArgumentException if this receiver is not registered with
        // that context.
        context.unregisterReceiver(this);
    }
}
