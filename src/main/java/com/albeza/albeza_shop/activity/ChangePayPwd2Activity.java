/*
 * Reuses the set-pay-password flow from SetPayPwd2Activity, changing only the title and, once the
 * new password is committed, returning to SetupActivity with a confirmation toast.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;

import com.albeza.albeza_shop.R;

/**
 * 修改支付密码：原支付密码验证后输入新支付密码
 */
public class ChangePayPwd2Activity extends SetPayPwd2Activity {

    @Override
    protected void initView() {
        super.initView();
        titleBar.setTitleText(getString(R.string.change_pay_pwd));
    }

    @Override
    protected void onCommitted() {
        Intent i = new Intent(mContext, SetupActivity.class);
        // CLEAR_TOP returns to the existing SetupActivity and closes the screens stacked above it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        showToast("修改支付密码成功");
    }
}
