/*
 * Application subclass that publishes itself through the static getInstance in onCreate, then
 * creates the device-manager holder.
 */
package com.albeza.box.alipay;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 应用基类：保存实例并创建刷卡设备管理
 */
public class CustomApplcation extends Application {

    private static CustomApplcation instance;
    protected Context mContext;
    protected PayMangerUtil payMangerUtil;

    public static CustomApplcation getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the next steps, since the PayMangerUtil constructor reads this
        // instance.
        instance = this;
        mContext = this;
        payMangerUtil = PayMangerUtil.getInstance();
    }

    // 可调试的包才输出日志
    public boolean isAllowLog() {
        // Sets the LogUtils switch as a side effect, not only reporting it.
        LogUtils.allowLog = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return LogUtils.allowLog;
    }

    public PayMangerUtil getPayMangerUtil() {
        return payMangerUtil;
    }
}
