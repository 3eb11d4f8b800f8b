/*
 * First step of changing the payment password: the screen reuses the set-pay-password layout,
 * retitles it, replaces the hint and hides the confirm button, because the entry submits itself.
 * When the grid password view is filled to its maximum length, the value goes into oldPwd.
 * userValidationPwdApi then encrypts it with RSA and posts it with the stored phone number. A
 * succeeded header opens ChangePayPwd2Activity; otherwise the server error, a network message or a
 * parse-failure message is toasted.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.gridpasswordview.GridPasswordView;
import com.squareup.okhttp.Request;

import java.util.Map;

public class ChangePayPwd1Activity extends BaseActivity {
    private TitleBar titleBar;
    private TextView tv_hint;
    private GridPasswordView passwordView;
    private Button btn_confirm;
    private String oldPwd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_pay_pwd2;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.title_bar);
        tv_hint = getViewById(R.id.tv_hint);
        passwordView = getViewById(R.id.pswView);
        btn_confirm = getViewById(R.id.btn_confirm);
        titleBar.setTitleText(getString(R.string.change_pay_pwd));
        tv_hint.setText("请输入原支付密码");
        btn_confirm.setVisibility(View.GONE);
    }

    @Override
    protected void eventOnClick() {
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {
            }

            // Fires once the grid is full, and each such call sends one validation request, so
            // clearing and refilling the grid sends another.
            @Override
            public void onMaxLength(String psw) {
                oldPwd = psw;
                userValidationPwdApi();
            }
        });
    }

    private void userValidationPwdApi() {
        // The progress dialog is shown before encryption and is dismissed first thing in both
        // callbacks.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        String encPwd = "";
        try {
            encPwd = EncRSA.EncPass(oldPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("password", encPwd);
        params.put("mobile", UserData.getUserDataInSP().getPhone());
        OkHttpClientManager.postAsyn(ApiUtil.validation_pay_pwd_url, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        LogUtils.d("userValidationPwdApi : response = " + response);
                        try {
                            final JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                            // A parsed header that is not succeeded keeps the user on this screen;
                            // only success moves on to the new-password step.
                            if (!jsonHeader.getHeader().getSucceed()) {
                                showToast(jsonHeader.getHeader().getErrMsg());
                                return;
                            } else {
                                goActivity(ChangePayPwd2Activity.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getString(R.string.exception_getdata));
                        }
                    }
                }, ApiUtil.validation_pay_pwd_url);
    }
}
