/*
 * A confirmation dialog built from the R.style.dialog theme and the dialog_commom layout. Callers
 * fill the title and content through the getters and attach their own submit handler, while cancel
 * is wired here to dismiss.
 */
package com.albeza.albeza_shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.albeza.albeza_shop.R;

/**
 * 确认弹框：标题、内容、取消 / 确定
 */
public class NewCusDialog extends Dialog {

    public NewCusDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_commom);
        // Cancel is bound in the constructor, so every instance can be closed without caller
        // setup. The submit view gets its listener only through getOk().
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public TextView getTitle() {
        return (TextView) findViewById(R.id.title);
    }

    /**
     * Each getter looks its view up by id again on every call. getContent and getOk return plain
     * View, so callers cast to whatever type the layout declares.
     */
    public View getContent() {
        return findViewById(R.id.content);
    }

    public View getOk() {
        return findViewById(R.id.submit);
    }
}
