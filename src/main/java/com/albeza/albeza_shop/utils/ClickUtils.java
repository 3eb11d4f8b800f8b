/*
 * Throttles clicks with one process-wide timestamp, accepting at most one click per second across
 * all callers.
 */
package com.albeza.albeza_shop.utils;

/**
 * 防止重复点击
 */
public class ClickUtils {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * 距上次放行的点击超过 1 秒返回 true（允许点击）
     */
    public static synchronized boolean isClickAllowed() {
        long curClickTime = System.currentTimeMillis();
        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            // Only accepted clicks move the timestamp: clicks at t, t+600 and t+1000 ms pass at t
            // and t+1000.
            lastClickTime = curClickTime;
            return true;
        }
        return false;
    }
}
