/*
 * Runs the phone registration step: the user enters a phone number, an image captcha and an SMS
 * code, then moves on to set a password. The image captcha is fetched under a random uuid key, and
 * getCaptchaApi sends that key with the typed image code to request an SMS code. It disables the
 * request button behind a 60-second countdown that is reset at once on failure. The next button
 * runs checkWidget, then registerApi, which passes the phone, intentFlag and the code from the
 * response body to SetPwdActivity2.
 */
package com.albeza.albeza_shop.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.LoginActivity2;
import com.albeza.albeza_shop.activity.SetPwdActivity2;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.NetUtil;
import com.albeza.albeza_shop.utils.Utils;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.utils.ImageLoaderUtils;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private EditText et_phone;
    private EditText etImagecode;
    private ImageView ivewCode;
    private EditText et_captcha;//输入验证码
    /**
     * Key of the image captcha on screen; refreshImagecode replaces it, and it is sent as "key" so
     * the typed pic_code can be checked against that image.
     */
    private String uuid = "";
    private TextView tv_getCaptcha;//点击获取验证码
    private Button btn_next;//下一页
    private String phone;
    private CountDownTimer mCountDownTimer;
    /**
     * Chooses the "type" value in both requests and is passed on to SetPwdActivity2; here it is
     * set to "register".
     */
    private String intentFlag = "register";

    public static RegisterFragment getInstance() {
        return new RegisterFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    protected void initView() {
        et_phone = (EditText) getViewById(R.id.et_phone);
        etImagecode = (EditText) getViewById(R.id.etxt_imagecode);
        ivewCode = (ImageView) getViewById(R.id.ivew_code);
        et_captcha = (EditText) getViewById(R.id.et_captcha);
        tv_getCaptcha = (TextView) getViewById(R.id.tv_get_captcha);
        btn_next = (Button) getViewById(R.id.btn_next_step);
        // Runs 60 s with 1 s ticks, and the label shows the whole seconds left, e.g. 42500 ms left
        // shows "(42)"; onFinish gives the button back.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_getCaptcha.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                // The countdown can end after the fragment is detached, when getResources would
                // fail, so the reset runs only while attached.
                if (isAdded()) {
                    tv_getCaptcha.setBackgroundResource(R.drawable.next_btn_smsbg_select);
                    tv_getCaptcha.setTextColor(getResources().getColor(R.color.white));
                    tv_getCaptcha.setText("获取验证码");
                    tv_getCaptcha.setEnabled(true);
                }
            }
        };
        refreshImagecode();
    }

    @Override
    protected void eventOnClick() {
        tv_getCaptcha.setOnClickListener(this);
        ivewCode.setOnClickListener(this);
        btn_next.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivew_code://点击刷新验证码
                refreshImagecode();
                break;
            case R.id.tv_get_captcha:
                //点击获取验证码
                phone = et_phone.getText().toString().trim();
                // The number must match a pattern starting with 1 followed by digits; the image
                // code must be filled in before an SMS code is requested.
                if (!ABRegUtil.matches(phone, "^[1][0-9]+\\d{9}")) {
                    showToast(getString(R.string.reg_input_phone_hint));
                } else if (TextUtils.isEmpty(etImagecode.getText().toString())) {
                    showToast(getString(R.string.please_input_iamgecode));
                } else {
                    // The button is disabled and the countdown started before the request; each
                    // failure path calls finishCountDownTimer to enable it again.
                    tv_getCaptcha.setBackgroundResource(R.drawable.captcha_bg_select);
                    tv_getCaptcha.setEnabled(false);
                    mCountDownTimer.start();
                    getCaptchaApi();
                }
                break;
            case R.id.btn_next_step:
                if (checkWidget(2)) {
                    registerApi();
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCaptchaApi() {
        Map<String, String> mParams = ApiUtil.getParams();
        mParams.put("mobile_no", phone);
        mParams.put("pic_code", etImagecode.getText().toString());
        mParams.put("key", uuid);
        // The type follows intentFlag; with neither value, no "type" key is sent.
        if ("reset_pwd".equals(intentFlag)) {
            mParams.put("type", "100021");
        }
        if ("register".equals(intentFlag)) {
            mParams.put("type", "100010");
        }
        mParams.put("service_type", "0");
        // The hmac is the MD5 of the phone number with a fixed string appended.
        mParams.put("hmac", Md5.encode(phone + "HMAC_SALT_PLACEHOLDER"));
        NetUtil.getInstance().getMsgCodeHttp(mParams, new NetUtil.NetCallback<String>() {
            @Override
            public void onError(String error, Exception e) {
                dismissProgressDialog();
                LogUtils.d("registerApi onError : ");
                showToast(getString(R.string.network_err));
                finishCountDownTimer();
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("register : onResponse = " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject header = object.getJSONObject("header");
                    if (header.getBoolean("succeed")) {
                        showToast("获取验证码成功");
                    } else {
                        // A rejected request loads a new image captcha with a new uuid, so the
                        // next attempt is sent with a fresh key.
                        refreshImagecode();
                        showToast(header.getString("errMsg"));
                        finishCountDownTimer();
                    }
                } catch (JSONException e) {
                    LogUtils.d("exam_captcha  json解析出错");
                    e.printStackTrace();
                    finishCountDownTimer();
                }
            }
        });
    }

    /**
     * The image URL is the captcha URL with the new uuid appended, matching the key getCaptchaApi
     * sends.
     */
    private void refreshImagecode() {
        uuid = Utils.getUUID();
        ImageLoaderUtils.loadBackground(ApiUtil.card_createpiccode_url + uuid, ivewCode, 0, 0);

    }

    /**
     * cancel stops the ticks, and calling onFinish directly restores the button right away instead
     * of waiting out the 60 s.
     */
    private void finishCountDownTimer() {
        mCountDownTimer.cancel();
        mCountDownTimer.onFinish();
    }


    /**
     * 注册
     */
    private void registerApi() {
        // phone is the value saved when the SMS code was requested, not read again from et_phone.
        showProgressDialog();
        Map<String, String> mParams = ApiUtil.getParams();
        mParams.put("mobile", phone);
        mParams.put("code", et_captcha.getText().toString());
        if ("reset_pwd".equals(intentFlag)) {
            mParams.put("type", "100021");
        } else if ("register".equals(intentFlag)) {
            mParams.put("type", "100010");
        }
        NetUtil.getInstance().registerApiHttp(mParams, new NetUtil.NetCallback<String>() {
            @Override
            public void onError(String error, Exception e) {
                dismissProgressDialog();
                LogUtils.d("registerApi onError : ");
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("register : onResponse = " + response);
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed())
                        showToast(jsonHeader.getHeader().getErrMsg());
                    else {
                        JSONObject object = new JSONObject(response);
                        // The body is a plain string code, handed to SetPwdActivity2 with the
                        // phone and intentFlag.
                        String code = object.getString("body");
                        Bundle bundle = new Bundle();
                        bundle.putString("intent_flag", intentFlag);
                        bundle.putString("phone", phone);
                        bundle.putString("code", code);
                        goActivity(SetPwdActivity2.class, bundle);
                    }
                } catch (JSONException e) {
                    LogUtils.d("exam_captcha  json解析出错");
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 检查控件
     * flag 为 1 时手机号、验证码及协议的校验不弹出提示
     */
    private boolean checkWidget(int flag) {
        // The checks run in order: phone pattern, image code, SMS code, then the static
        // LoginActivity2.isAgree flag; the first one that fails decides the toast, and true comes
        // back only when all four pass. The next button calls this with flag 2, which shows every
        // toast.
        boolean isChecked = false;
        if (!ABRegUtil.matches(et_phone.getText().toString().trim(), "^[1][0-9]+\\d{9}")) {
            if (1 != flag) {
                showToast(getString(R.string.reg_input_phone_hint));
            }
        } else if (TextUtils.isEmpty(etImagecode.getText().toString())) {
            showToast(getString(R.string.please_input_iamgecode));
        } else if (TextUtils.isEmpty(et_captcha.getText().toString().trim())) {
            if (1 != flag)
                showToast(getString(R.string.input_captcha));
        } else if (!LoginActivity2.isAgree) {
            if (1 != flag)
                showToast(getString(R.string.reg_xieyi_hint));
        } else {
            isChecked = true;
        }
        return isChecked;
    }

}
