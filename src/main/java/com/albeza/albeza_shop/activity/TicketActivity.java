/*
 * Fills a read-only merchant-copy receipt from the extras its caller passes. Merchant, terminal
 * and order fields and the amount come straight from the bundle, while the card number, trade type
 * and time are looked up in the datas map, which is keyed by display labels. The signature image
 * is loaded from the sign_img string, and the repayment button is always hidden.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;
import android.widget.ImageView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.utils.ImageLoaderUtils;
import com.albeza.shop_library.view.LeftRightText;

import java.util.HashMap;

/**
 * 交易记录的电子小票（商户存根）
 */
public class TicketActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sale_ticket;
    }

    @Override
    protected void initView() {
        // 数据来自交易详情页传入的 bundle
        HashMap<String, String> datas = (HashMap<String, String>) bundle.getSerializable("datas");
        ((LeftRightText) getViewById(R.id.lrt_merchant_name)).setRightText(bundle.getString("acq_merchant_name"));
        ((LeftRightText) getViewById(R.id.lrt_merchant_no)).setRightText(bundle.getString("acq_merchant_no"));
        ((LeftRightText) getViewById(R.id.lrt_terminal_no)).setRightText(bundle.getString("acq_terminal_no"));
        ((LeftRightText) getViewById(R.id.lrt_trade_card_no)).setRightText(datas.get("银行卡号"));
        ((LeftRightText) getViewById(R.id.lrt_trade_type)).setRightText(datas.get("交易类型"));
        ((LeftRightText) getViewById(R.id.lrt_order_no)).setRightText(bundle.getString("ZJX_ORDER_NO_FLAG"));
        ((LeftRightText) getViewById(R.id.lrt_trade_money)).setRightText(MathUtil.twoNumber(bundle.getString("money")));
        ((LeftRightText) getViewById(R.id.lrt_trade_time)).setRightText(datas.get("交易时间"));
        // sign_img is read with getSerializable and cast, so the caller must have stored a String
        // under that key.
        ImageLoaderUtils.loadBitmap((String) bundle.getSerializable("sign_img"), (ImageView) getViewById(R.id.iv_sign));
        // Hidden unconditionally here, so the receipt offers no action button.
        getViewById(R.id.btn_auto_repayment).setVisibility(View.GONE);
    }

    @Override
    protected void eventOnClick() {
    }
}
