/*
 * Takes a terminal serial number typed by the user and returns it to the caller under the extra
 * codedContent with RESULT_OK.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;

/**
 * 扫码：无摄像头，机具编号手动输入，以 codedContent 返回
 */
public class CaptureActivity extends BaseActivity {
    private EditText edtCode;
    private Button btnConfirm;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initView() {
        edtCode = getViewById(R.id.edt_code);
        btnConfirm = getViewById(R.id.btn_confirm);
    }

    @Override
    protected void eventOnClick() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = edtCode.getText().toString().trim();
                // An empty or whitespace-only entry keeps the screen open and sends no result.
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入机具编号");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("codedContent", code);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
