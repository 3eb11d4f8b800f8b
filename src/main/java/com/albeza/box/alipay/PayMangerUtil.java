/*
 * Lazily created singleton that hands out the YLST_TY_PayManger instance as the current device
 * manager. It also listens for Bluetooth state broadcasts on the application context and marks
 * that manager disconnected when Bluetooth turns off. It reads CustomApplcation's instance on
 * creation, so that onCreate must have run first. stopListening unregisters the receiver and drops
 * the singleton, so the next getInstance registers again.
 */
package com.albeza.box.alipay;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 持有当前的刷卡设备管理对象，蓝牙关闭时标记设备断开
 */
public class PayMangerUtil {

    private static PayMangerUtil instance;
    private final Context mContext;

    private final BroadcastReceiver mBlueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                getPayManger().setDeviceConnected(false);
            }
        }
    };

    private PayMangerUtil() {
        mContext = CustomApplcation.getInstance();
        mContext.registerReceiver(mBlueReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public static synchronized PayMangerUtil getInstance() {
        if (instance == null) {
            instance = new PayMangerUtil();
        }
        return instance;
    }

    public PayManger getPayManger() {
        return YLST_TY_PayManger.getInstance();
    }

    public boolean isDeviceConnected() {
        return getPayManger().isDeviceConnected();
    }

    public void stopListening() {
        mContext.unregisterReceiver(mBlueReceiver);
        instance = null;
    }
}
