/*
 * Builds CustomDialog instances by chaining CustomDialog's setters, one dialog with a single
 * button and one with a cancel and a confirm button, and returns them to the caller.
 */
package com.albeza.shop_library.dialog;

import android.content.Context;
import android.view.View;

public class DialogUtil {

    public static CustomDialog getOneCustomDialog(Context context, String title, String msg, String btnText, View.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog(context);
        // Title, then message, then button; each setter returns the dialog, so the calls chain and
        // the listener is passed through exactly as given.
        dialog.setTitles(title).setMessage(msg).setOneButton(btnText, listener);
        return dialog;
    }

    /**
     * "取消" only closes; "确定" closes and runs onConfirm.
     */
    public static CustomDialog getDoubleCustomDialog(Context context, String title, String msg, View.OnClickListener onConfirm) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitles(title).setMessage(msg)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", onConfirm);
        return dialog;
    }
}
