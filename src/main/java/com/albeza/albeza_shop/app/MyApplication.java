/*
 * Starts shared services when the process launches and keeps the last known network type, device
 * state and Bluetooth state for the rest of the app. onCreate sets the shared context and then
 * initialises preferences, the image loader, the chat library with its three endpoints and the
 * crash handler. It then creates one ReceiverListener, starts it and registers three listeners
 * that write into the state fields. All add and remove methods forward to that same
 * ReceiverListener, so they work only after onCreate has created it.
 */
package com.albeza.albeza_shop.app;

import android.content.Context;
import android.support.multidex.MultiDex;

import chat.icloudsoft.userwebchatlib.utils.AppUtil;

import cn.jpush.android.api.JPushInterface;

import com.albeza.box.alipay.CustomApplcation;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.receiver.ReceiverListener;
import com.albeza.albeza_shop.utils.AppException;
import com.albeza.shop_library.utils.ABAppUtil;
import com.albeza.shop_library.utils.ImageLoaderUtils;
import com.albeza.shop_library.utils.PreferenceUtils;

public class MyApplication  extends CustomApplcation {
    public final static String BASE_URL = "ws://u.im-cc.com:17998/httpif";
    public final static String DOWNLOAD_URL = "http://uccfile.im-cc.com/download/";
    public final static String UPLOAD_URL = "http://uccfile.im-cc.com/";

    public final static String APP_ID = "YOUR_APP_ID";
    public final static String APP_SECRET = "YOUR_APP_SECRET";
    //网络状态
    private int netType = 0;
    //设备状态
    private boolean deviceState = false;
    /**
     * This field is static so other code can read it without the application instance; only the
     * Bluetooth listener below writes it.
     */
    public static boolean deviceBluestate = false;

    public static String publicKey = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // mContext is assigned first because the listener start-up and the network query below
        // take it.
        mContext = this;
        PreferenceUtils.getInstance(getInstance());
        ImageLoaderUtils.initImageLoader(getInstance());
        AppUtil.init(getApplicationContext(), MyApplication.BASE_URL,MyApplication.DOWNLOAD_URL ,MyApplication.UPLOAD_URL);

        setCrashHandler();

        // This must happen before the add calls that follow, because those dereference
        // mReceiverListener.
        mReceiverListener = new ReceiverListener();
        mReceiverListener.startListening(mContext);
        addNetTypeListener(netTypeListener);
        addDeviceStateListener(deviceStateListener);
        addDeviceBlueStateListener(deviceBlueStateListener);
        // A direct query gives getNetType a value before the first broadcast; it overwrites
        // anything the listener set during registration.
        netType = ABAppUtil.getNetworkType(mContext);

        //设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(true);
        // 初始化 JPush
        JPushInterface.init(this);

        isAllowLog();

    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Calling MultiDex.install in attachBaseContext makes classes from secondary dex files
        // loadable before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // payMangerUtil comes from the superclass; Android does not call onTerminate on production
        // devices, so this stop cannot be relied on.
        payMangerUtil.stopListening();
    }

    private ReceiverListener mReceiverListener;

    public void addNetTypeListener(ReceiverListener.NetTypeListener listener) {
        mReceiverListener.registerNetTypeListener(listener);
    }

    public void removeNetTypeListener(ReceiverListener.NetTypeListener listener) {
        mReceiverListener.unregisterNetTypeListener(listener);
    }

    public void addDeviceStateListener(ReceiverListener.DeviceStateListener listener) {
        mReceiverListener.registerDeviceStateListener(listener);
    }

    public void removeDeviceStateListener(ReceiverListener.DeviceStateListener listener) {
        mReceiverListener.unregisterDeviceStateListener(listener);
    }

    public void addDeviceBlueStateListener(ReceiverListener.DeviceBlueStateListener listener) {
        mReceiverListener.registerDeviceBlueStateListener(listener);
    }

    public void removeDeviceBlueStateListener(ReceiverListener.DeviceBlueStateListener listener) {
        mReceiverListener.unregisterDeviceBlueStateListener(listener);
    }

    /**
     * The anonymous listeners are field initialisers, so they already exist when onCreate
     * registers them.
     */
    private ReceiverListener.NetTypeListener netTypeListener = new ReceiverListener.NetTypeListener() {

        @Override
        public void getNetType(int netType) {
            setNetType(netType);
        }
    };

    private ReceiverListener.DeviceStateListener deviceStateListener = new ReceiverListener.DeviceStateListener() {

        @Override
        public void getDeviceState(boolean state) {
            // Unlike deviceBluestate, this state is per instance and is read through
            // isDeviceState.
            deviceState = state;
        }
    };

    private ReceiverListener.DeviceBlueStateListener deviceBlueStateListener = new ReceiverListener.DeviceBlueStateListener() {
        @Override
        public void getDeviceBlueState(boolean state) {
            deviceBluestate = state;
        }
    };

    public int getNetType() {
        return netType;
    }

    public boolean isDeviceState() {
        return deviceState;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    @Override
    public PayMangerUtil getPayMangerUtil() {
        return payMangerUtil;
    }

    private void setCrashHandler(){
        // Uncaught exceptions on every thread go to the AppException handler bound to the
        // application context.
        Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler(getApplicationContext()));
    }
}
