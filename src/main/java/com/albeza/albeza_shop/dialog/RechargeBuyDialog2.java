/*
 * Runs the same two-step card purchase as RechargeBuyDialog; the only difference is that it hands
 * "flag_encourage_gold_returns" to the payment screen as its intent flag.
 */
package com.albeza.albeza_shop.dialog;

import android.content.Context;

import com.albeza.albeza_shop.model.Recharge;

/**
 * 购买鼓励金：同积分券，支付完成回到鼓励金页面
 */
public class RechargeBuyDialog2 extends RechargeBuyDialog {
    public RechargeBuyDialog2(Context context, Recharge recharge) {
        super(context, recharge, "flag_encourage_gold_returns");
    }
}
