/*
 * Reports the screen width in pixels from the given context's display metrics.
 */
package com.albeza.albeza_shop.utils;

import android.content.Context;

/**
 * 屏幕尺寸信息
 */
public class WindowInfo {
    private Context context;

    public WindowInfo(Context context) {
        this.context = context;
    }

    /**
     * 屏幕宽度(px)
     */
    public int getWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
