/*
 * Abstract base for card-reader device managers. Subclasses supply connection, card swipe, QR
 * display and sign-up, and report events through callback, which posts them to the main thread and
 * hands each registered UINotifyListener the event code and payload. Connection state is set true
 * by code 13 and cleared after a firmware update or through setDeviceConnected. updateFirmware
 * streams a file to the device in chunks of up to 1024 bytes on its own thread.
 */
package com.albeza.box.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cylalix.yifubao.api.impl.RequestPos;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 刷卡设备管理基类，通知在主线程发给所有监听者
 */
public abstract class PayManger {

    protected Context mContext;
    protected String tempBlueName;
    /**
     * Volatile because the firmware thread writes it while other threads read it.
     */
    protected volatile boolean deviceConnected;
    protected String ksn;
    /**
     * Copy-on-write, so the main-thread loop can iterate while listeners are added or removed.
     */
    private final List<UINotifyListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so every notification reaches listeners on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void init();

    public abstract String getDeviceNames();

    public abstract void getSKN();

    public abstract void connectionDevice(Object device);

    public abstract void stopConnectionDevice();

    public abstract void cancelswiperCard();

    public abstract void destroy();

    public abstract void swiperCard(HashMap<String, String> data);

    public abstract void showQRCode(String type, String content);

    public abstract void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData, int intTimeOut);

    /**
     * The base version only logs the data.
     */
    public void requestPosSignUp(Map<String, String> data) {
        printLog("签到数据：" + data);
    }

    /**
     * 升级固件：把文件分段写入设备，进度19(Long百分比)，成功20，失败10(String)
     */
    public void updateFirmware(final String path) {
        new Thread() {
            @Override
            public void run() {
                File file = new File(path);
                byte[] block = new byte[1024];
                long total = file.length();
                long sent = 0;
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(block)) > 0) {
                        // Each chunk goes with its byte offset and the file size; the copy trims
                        // the last, shorter chunk to len bytes.
                        if (!RequestPos.writeFirmware(Arrays.copyOf(block, len), (int) sent, (int) total)) {
                            callback(10, "固件升级失败");
                            return;
                        }
                        sent += len;
                        // Progress percentage as a Long, e.g. 3072 of 10240 bytes gives 30.
                        callback(19, sent * 100 / total);
                    }
                } catch (IOException e) {
                    callback(10, "读取固件文件失败");
                    return;
                }
                // Reached for an empty file: the loop never ran, which also kept the progress
                // division from dividing by a zero total.
                if (sent == 0) {
                    callback(10, "固件文件为空");
                    return;
                }
                // 升级后设备重启，需重新连接
                deviceConnected = false;
                callback(20, "升级成功");
            }
        }.start();
    }

    protected void callback(final int what, final Object obj) {
        // The flag is set before the post, so isDeviceConnected already returns true when
        // listeners handle code 13.
        if (what == 13) {
            deviceConnected = true;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UINotifyListener listener : listeners) {
                    listener.onUINotify(what, obj);
                }
            }
        });
    }

    protected void printLog(String msg) {
        LogUtils.d(getDeviceNames() + " " + msg);
    }

    public String getKsn() {
        return ksn;
    }

    public boolean isDeviceConnected() {
        return deviceConnected;
    }

    public void setDeviceConnected(boolean deviceConnected) {
        this.deviceConnected = deviceConnected;
    }

    public void addUINotifyListener(UINotifyListener listener) {
        // Duplicates are ignored, so each listener hears an event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUINotifyListener(UINotifyListener listener) {
        listeners.remove(listener);
    }
}
