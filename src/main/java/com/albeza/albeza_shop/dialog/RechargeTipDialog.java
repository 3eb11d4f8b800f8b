/*
 * Shows a fixed explanation listing four rules of the encouragement fund. It has a single
 * acknowledgement button, to which no listener is passed.
 */
package com.albeza.albeza_shop.dialog;

import android.content.Context;

import com.albeza.shop_library.dialog.CustomDialog;

/**
 * 鼓励金说明
 */
public class RechargeTipDialog extends CustomDialog {
    public RechargeTipDialog(Context context) {
        super(context);
        setTitles("鼓励金说明");
        setMessage("1.鼓励金可用于抵扣T0交易手续费和提现手续费；\n2.鼓励金须在有效期内使用，过期作废；\n3.每笔交易优先使用最早到期的鼓励金；\n4.购买鼓励金须刷卡支付，支付成功后立即到账。");
        setOneButton("我知道了", null);
    }
}
