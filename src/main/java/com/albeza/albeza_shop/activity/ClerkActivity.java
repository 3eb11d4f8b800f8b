/*
 * Home screen for a clerk account: it embeds ShopFragment in fl_clerk and opens SetupActivity from
 * the settings button.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.fragment.ShopFragment;

/**
 * 店员首页：收款，设置（退出登录）
 */
public class ClerkActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clerk;
    }

    @Override
    protected void initView() {
        // The fragment is tagged with its class name so it can be found by that tag later.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_clerk, new ShopFragment(), ShopFragment.class.getName()).commit();
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_clerk_set, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(SetupActivity.class);
            }
        });
    }
}
