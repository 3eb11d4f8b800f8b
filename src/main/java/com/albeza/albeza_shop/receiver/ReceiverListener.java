/*
 * Registers itself for connectivity changes, Bluetooth ACL connect and disconnect, and Bluetooth
 * adapter state changes, and passes each event to the listeners in the matching list.
 * startListening must be called with a context before any event is delivered. Listeners can be
 * added or removed at any time through the register and unregister pairs. Dispatch loops over a
 * copy of each list, so a listener may unregister itself from inside its callback.
 */
package com.albeza.albeza_shop.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.albeza.shop_library.utils.ABAppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听网络变化、蓝牙设备连接/断开、蓝牙开关，分发给注册的监听
 */
public class ReceiverListener extends BroadcastReceiver {
    /**
     * Lists allow duplicates: a listener registered twice is called twice per event, and one
     * unregister removes only one entry.
     */
    private List<NetTypeListener> mNetTypeListeners = new ArrayList<NetTypeListener>();
    private List<DeviceStateListener> mDeviceStateListeners = new ArrayList<DeviceStateListener>();
    private List<DeviceBlueStateListener> mDeviceBlueStateListeners = new ArrayList<DeviceBlueStateListener>();

    public void startListening(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // The network type is read once per broadcast and the same value goes to every
            // listener; its meaning is defined by ABAppUtil.
            int netType = ABAppUtil.getNetworkType(context);
            // Iterating a copy avoids ConcurrentModificationException when a callback registers or
            // unregisters a net listener.
            for (NetTypeListener listener : new ArrayList<NetTypeListener>(mNetTypeListeners)) {
                listener.getNetType(netType);
            }
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // True for ACL_CONNECTED, false for ACL_DISCONNECTED; which device changed is not
            // passed on.
            boolean connected = BluetoothDevice.ACTION_ACL_CONNECTED.equals(action);
            for (DeviceStateListener listener : new ArrayList<DeviceStateListener>(mDeviceStateListeners)) {
                listener.getDeviceState(connected);
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // Defaults to ERROR when the extra is missing, which matches neither ON nor OFF, so
            // nothing is dispatched.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // TURNING_ON and TURNING_OFF are dropped, so each listener gets one call per completed
            // switch: true for on, false for off.
            if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                for (DeviceBlueStateListener listener : new ArrayList<DeviceBlueStateListener>(mDeviceBlueStateListeners)) {
                    listener.getDeviceBlueState(state == BluetoothAdapter.STATE_ON);
                }
            }
        }
    }

    public void registerNetTypeListener(NetTypeListener listener) {
        mNetTypeListeners.add(listener);
    }

    public void unregisterNetTypeListener(NetTypeListener listener) {
        mNetTypeListeners.remove(listener);
    }

    public void registerDeviceStateListener(DeviceStateListener listener) {
        mDeviceStateListeners.add(listener);
    }

    public void unregisterDeviceStateListener(DeviceStateListener listener) {
        mDeviceStateListeners.remove(listener);
    }

    public void registerDeviceBlueStateListener(DeviceBlueStateListener listener) {
        mDeviceBlueStateListeners.add(listener);
    }

    public void unregisterDeviceBlueStateListener(DeviceBlueStateListener listener) {
        mDeviceBlueStateListeners.remove(listener);
    }

    public interface NetTypeListener {
        void getNetType(int netType);
    }

    public interface DeviceStateListener {
        void getDeviceState(boolean state);
    }

    public interface DeviceBlueStateListener {
        void getDeviceBlueState(boolean state);
    }
}
