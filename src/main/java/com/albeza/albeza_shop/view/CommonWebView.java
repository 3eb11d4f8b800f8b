/*
 * WebView for rendering HTML inside list rows without capturing input.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 列表中显示 HTML 内容的 WebView，点击交给列表项处理
 */
public class CommonWebView extends WebView {

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(false);
        setVerticalScrollBarEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false passes touches on to the parent, so the row's own click handling runs;
        // setFocusable(false) likewise leaves focus with the row.
        return false;
    }
}
