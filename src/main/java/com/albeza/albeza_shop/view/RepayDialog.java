package com.albeza.albeza_shop.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 自动还款对话框
 */
public class RepayDialog extends Dialog {
    public RepayDialog(Context context) {
        super(context);
    }
}
