/*
 * Shows a static first-signature hint screen that closes when its acknowledge button is pressed;
 * it has no state and nothing to set up in initView.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;

/**
 * 首次签名的提示
 */
public class SignHintActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_hint;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_know, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
