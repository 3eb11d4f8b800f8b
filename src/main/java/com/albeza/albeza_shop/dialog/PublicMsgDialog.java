/*
 * Shows an announcement's title and body in a default-themed dialog whose whole content is one
 * padded TextView built in code.
 */
package com.albeza.albeza_shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.albeza.albeza_shop.model.MerMessage;

/**
 * 公告弹框
 */
public class PublicMsgDialog extends Dialog {

    public PublicMsgDialog(Context context, MerMessage.Content msg) {
        super(context);
        TextView tv = new TextView(context);
        tv.setPadding(40, 40, 40, 40);
        // With a null message the dialog still opens, but with no title and an empty text view.
        if (msg != null) {
            setTitle(msg.getTitle());
            tv.setText(msg.getContent());
        }
        setContentView(tv);
    }
}
