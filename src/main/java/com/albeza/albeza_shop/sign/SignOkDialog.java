/*
 * Fills the sign-in success dialog from static fields of SignDialogUtil. The reward text is always
 * shown. When the success flag is set, an image is also loaded. Tapping that image opens
 * WebViewActivity with the ad link and title, then closes the dialog.
 */
package com.albeza.albeza_shop.sign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.shop_library.utils.ImageLoaderUtils;
import com.albeza.shop_library.utils.ScreenSwitch;

public class SignOkDialog extends SignMainDialog {
    TextView tv_alert;
    ImageView iv_adv;

    public SignOkDialog(Context context, View.OnClickListener ocl) {
        super(context, ocl);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_sign_ok;
    }

    @Override
    public void init() {
        tv_alert = (TextView) _view.findViewById(R.id.tv_alert);
        iv_adv = (ImageView) _view.findViewById(R.id.iv_adv);
        tv_alert.setText(SignDialogUtil.sign_price);
        // The flag and strings are read once here, so SignDialogUtil must be filled before this
        // runs. Changing its fields later does not update a dialog that is already showing; when
        // success is false, the image is hidden and gets no click handler.
        if (SignDialogUtil.success){
            iv_adv.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadBitmap(SignDialogUtil.adverImgurl,iv_adv);
            iv_adv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", SignDialogUtil.adUrl);
                    bundle.putString("title", SignDialogUtil.advertising);
                    ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle,
                            0);
                    dismiss();
                }
            });
        }else {
            iv_adv.setVisibility(View.GONE);
        }
    }



    @Override
    public void onClickOk() {

    }
}
