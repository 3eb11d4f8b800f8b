/*
 * RecyclerView subclass that only passes the XML inflation constructor through and adds no
 * behaviour of its own.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 横向列表（商户类别、快捷费率）
 */
public class MyCustomRecyclerView extends RecyclerView {
    public MyCustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
