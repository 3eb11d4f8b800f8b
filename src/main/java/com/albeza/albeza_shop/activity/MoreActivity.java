/*
 * Shows the "more" screen, where the only wired action opens the user agreement: tapping the
 * agreement row puts the agreement URL string resource and a fixed title into a Bundle and hands
 * it to WebViewActivity.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;

/**
 * 更多
 */
public class MoreActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.hv_agreement, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Bundle is built on every tap, so the "url" and "title" values always come
                // fresh from resources and the literal.
                Bundle bundle = new Bundle();
                bundle.putString("url", getString(R.string.app_xieyi));
                bundle.putString("title", "用户协议");
                goActivity(WebViewActivity.class, bundle);
            }
        });
    }
}
