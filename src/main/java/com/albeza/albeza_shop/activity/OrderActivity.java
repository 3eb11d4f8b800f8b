/*
 * Confirms an order built earlier, showing the amount with two decimals and the order id and
 * account name from the incoming bundle, then moves on to card swiping. The swipe button adds the
 * pay manager's KSN as "deviceName" to that same bundle and forwards it to SwipeHintActivity. It
 * then finishes, so going back does not return to this screen.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.view.LeftRightText;

/**
 * 订单生成页面：确认订单后刷卡
 */
public class OrderActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    protected void initView() {
        // The amount string from the bundle is formatted by MathUtil.twoNumber and prefixed with
        // the currency sign.
        setText(R.id.tv_amount, "¥ " + MathUtil.twoNumber(bundle.getString("amount")));
        ((LeftRightText) getViewById(R.id.lrt_order_no)).setRightText(bundle.getString("orderId"));
        ((LeftRightText) getViewById(R.id.lrt_merchant_name)).setRightText(bundle.getString("accountName"));
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_swipe, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The incoming bundle is changed in place, so SwipeHintActivity gets every
                // original key plus deviceName.
                bundle.putString("deviceName", MyApplication.getInstance().getPayMangerUtil().getPayManger().getKsn());
                goActivity(SwipeHintActivity.class, bundle);
                finish();
            }
        });
    }
}
