/*
 * Serves as a base for sign-in dialogs. The constructor inflates the subclass layout, sets it as
 * untitled content and calls init. A tap anywhere on the root view runs onClickOk, dismisses the
 * dialog, then forwards the tap to the optional listener.
 */
package com.albeza.albeza_shop.sign;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * 签到弹窗基类：子类给出布局并在init中绑定控件，点击弹窗即确认并关闭
 */
public abstract class SignMainDialog extends Dialog {
    protected Context mContext;
    protected View _view;

    public SignMainDialog(Context context, final View.OnClickListener ocl) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getLayoutId and init run inside the base constructor, before subclass field
        // initializers, so they must not rely on subclass fields.
        _view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(_view);
        init();
        _view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: subclass confirm logic runs first, then dismissal, then the
                // caller's listener, which receives the root view.
                onClickOk();
                dismiss();
                if (ocl != null) {
                    ocl.onClick(v);
                }
            }
        });
    }

    public abstract int getLayoutId();

    public abstract void init();

    public abstract void onClickOk();
}
