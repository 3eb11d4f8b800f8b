/*
 * Debug logging under one fixed tag, silent while allowLog is false.
 */
package com.albeza.box.alipay;

import android.util.Log;

public class LogUtils {

    static boolean allowLog = true;

    public static void d(String msg) {
        if (allowLog) {
            Log.d("PayManger", msg);
        }
    }
}
