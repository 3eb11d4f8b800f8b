/*
 * Shows why face verification failed from the bundle's tag: "1" gives the network timeout text and
 * any other value gives the not-passed text. Retry only finishes this screen to return to the
 * previous one. A bundle must be passed, because initView reads it without a null check.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;

/**
 * 人脸识别失败：tag "1" 网络超时，"0" 未通过
 */
public class IntoLivenessFailActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_liveness_fail;
    }

    @Override
    protected void initView() {
        setText(R.id.tv_fail_tips, "1".equals(bundle.getString("tag")) ? "网络连接超时，请重新进行人脸识别" : "人脸识别未通过，请重新进行人脸识别");
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
