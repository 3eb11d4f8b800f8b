/*
 * Writes debug-level log lines under one fixed shared tag, unless the caller supplies its own tag.
 */
package com.albeza.shop_library.log;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "albeza_shop";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // Log refuses a null message.
        Log.d(tag, msg == null ? "null" : msg);
    }
}
