/*
 * Handles the phone-verification step shared by registration and password reset: the user enters a
 * phone number and a picture code, requests an SMS code, then submits the number with that code.
 * refreshImagecode, uuid and getCaptchaApi work together: each new picture is fetched under a
 * fresh key, and that same key is sent with the typed picture code. A 60-second CountDownTimer
 * blocks repeated SMS requests, and finishCountDownTimer and onStop reset it early. When
 * registerApi succeeds, the phone, the server-returned code and the flag are passed to
 * SetPwdActivity, and this screen closes.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.NetUtil;
import com.albeza.albeza_shop.utils.Utils;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.utils.ImageLoaderUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity2 extends BaseActivity implements View.OnClickListener{
    private TitleBar titleBar;
    private Button btn_next;
    private EditText et_phone,et_captcha;
    private TextView tv_getCaptcha;
    private String phone;
    /**
     * Key for the current picture code; refreshImagecode replaces it whenever a new image loads,
     * so the key sent in getCaptchaApi matches the image on screen.
     */
    private String uuid="";
    private CountDownTimer mCountDownTimer;//倒计时
    /**
     * Taken from the incoming bundle; "reset_pwd" and "register" choose the title and the type
     * code sent by both requests, and any other value leaves both unset.
     */
    private String  intentFlag;
    private EditText etImagecode;
    private TextView tv_changeimage;
    private ImageView ivewCode;

    /**
     * 初始化布局
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_register3;
    }

    @Override
    protected void initView() {
        UserData.removeUserInfo(); // 登出用户，清除登录的用户信息
        if (bundle != null) {
            intentFlag = bundle.getString("intent_flag");
        }

        titleBar = getViewById(R.id.title_bar);
        et_phone = getViewById(R.id.et_phone);
        etImagecode = getViewById(R.id.etxt_imagecode);//图形验证码
        et_captcha = getViewById(R.id.et_captcha);
        ivewCode = getViewById(R.id.ivew_code);
        tv_changeimage = getViewById(R.id.txt_changeimage);
        tv_getCaptcha = getViewById(R.id.tv_get_captcha);
        btn_next = getViewById(R.id.btn_next_step);

        if ("reset_pwd".equals(intentFlag)){
            titleBar.setTitleText("忘记密码");
        }else if ("register".equals(intentFlag)){
            titleBar.setTitleText("注册");
        }

        // Runs 60 s in 1 s ticks; onTick shows whole seconds left (42000 ms left reads "(42)"),
        // and onFinish restores the enabled, clickable button.
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tv_getCaptcha.setText("获取验证码(" + (millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {
                tv_getCaptcha.setBackgroundResource(R.drawable.next_btn_smsbg_select);
                tv_getCaptcha.setTextColor(getResources().getColor(R.color.white));//修改后的颜色
                tv_getCaptcha.setText("获取验证码");
                tv_getCaptcha.setEnabled(true);
            }

        };
        // Loads the first picture code so a key exists before the user can request an SMS code.
        refreshImagecode();
    }

    @Override
    protected void eventOnClick() {
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_getCaptcha.setOnClickListener(this);
        tv_changeimage.setOnClickListener(this);
        ivewCode.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_xy:
                Bundle bundle = new Bundle();
                bundle.putString("url", mContext.getString(R.string.app_xieyi));
                bundle.putString("title", "用户协议");
                goActivity(WebViewActivity.class, bundle);
                break;

            case R.id.ivew_code:
                refreshImagecode();
                break;
            case R.id.txt_changeimage:
                refreshImagecode();
                break;
            case R.id.tv_get_captcha:
                phone=et_phone.getText().toString().trim();
                // The pattern needs a leading 1 followed by at least ten more digits, so an
                // 11-digit number such as 13800000000 passes and a 10-digit one fails.
                if (!ABRegUtil.matches(phone, "^[1][0-9]+\\d{9}")) {
                    showToast(getString(R.string.reg_input_phone_hint));
                    return;
                }
                if (TextUtils.isEmpty(etImagecode.getText().toString())){
                    showToast(getString(R.string.please_input_iamgecode));
                    return;
                }
                // The button is disabled and the countdown started before the request goes out,
                // which blocks repeat taps; every failure path in getCaptchaApi calls
                // finishCountDownTimer to undo this.
                tv_getCaptcha.setBackgroundResource(R.drawable.captcha_bg_select);
                tv_getCaptcha.setEnabled(false);
                mCountDownTimer.start();
                getCaptchaApi();
                break;
            case R.id.btn_next_step:
                // Index 2 lets checkWidget show every validation toast.
                if (checkWidget(2)) {
                    registerApi();
                }
                break;
        }
    }
    /**
     * Builds the SMS-code request from phone (set by the click handler just before), the typed
     * picture code and its uuid key; the type code follows intentFlag.
     */
    private void getCaptchaApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobile_no", phone);//手机号
        params.put("pic_code", etImagecode.getText().toString());//图形验证码
        params.put("key", uuid);
        if ("reset_pwd".equals(intentFlag)) {
            params.put("type", "100021");//找回密码
        }
        if ("register".equals(intentFlag)) {
            params.put("type", "100010");
        }

        params.put("service_type", "0");
        // The hmac is the MD5 of the phone number joined to a fixed string, so it changes with
        // each number.
        params.put("hmac", Md5.encode(phone + "YOUR_SMS_SECRET"));//手机号加密钥的MD5
        NetUtil.getInstance().getMsgCodeHttp(params, new NetUtil.NetCallback<String>() {
            @Override
            public void onError(String callName, Exception e) {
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
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject header = jsonObject.getJSONObject("header");
                    // On a rejected request a new picture and key are loaded, the server message
                    // is shown and the countdown ends so the user can retry at once.
                    if (!header.getBoolean("succeed")) {
                        refreshImagecode();
                        showToast(header.getString("errMsg"));
                        finishCountDownTimer();
                    } else {
                        showToast("获取验证码成功");
                    }
                } catch (JSONException e) {
                    LogUtils.d("exam_captcha  json解析出错");
                    e.printStackTrace();
                    finishCountDownTimer();
                }
            }
        });
    }
    // 刷新图片
    private void refreshImagecode() {
        // A new key gives a new image URL, so the image loader fetches a fresh picture instead of
        // reusing the last one.
        uuid = Utils.getUUID();
        ImageLoaderUtils.loadBackground(ApiUtil.card_createpiccode_url+uuid,ivewCode, 0, 0);
    }
    /**
     * CountDownTimer.cancel does not call onFinish, so it is called directly to put the button
     * back in its enabled state.
     */
    private void finishCountDownTimer() {
        mCountDownTimer.cancel();
        mCountDownTimer.onFinish();
    }
    /**
     * Sends the phone and SMS code for checking; phone is read again here because the field may
     * have changed since the code was requested.
     */
    private void registerApi() {
        showProgressDialog();
        phone = et_phone.getText().toString().trim();
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobile", phone);
        params.put("code", et_captcha.getText().toString());
        if ("reset_pwd".equals(intentFlag)) {
            params.put("type", "100021");//忘记密码
        } else if ("register".equals(intentFlag)) {
            params.put("type", "100010");//注册
        }
        NetUtil.getInstance().registerApiHttp(params, new NetUtil.NetCallback<String>() {
            @Override
            public void onError(String callName, Exception e) {
                dismissProgressDialog();
                LogUtils.d("registerApi onError : ");
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("register : onResponse = " + response);
                try {
                    // Gson reads only the header to decide success; any parse failure or missing
                    // header lands in the catch below.
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        // The body string is forwarded to SetPwdActivity as "code" together with
                        // the phone and flag, and this screen is finished so back does not return
                        // to it.
                        String code = jsonObject.getString("body");
                        Bundle bundle = new Bundle();
                        bundle.putString("intent_flag", intentFlag);
                        bundle.putString("phone", phone);
                        bundle.putString("code", code);
                        goActivity(SetPwdActivity.class, bundle);
                        finish();
                    }
                } catch (Exception e) {
                    LogUtils.d("exam_captcha  json解析出错");
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the screen ends any running countdown and re-enables the button, so the 60 s
        // limit does not survive leaving the screen.
        mCountDownTimer.cancel();
        mCountDownTimer.onFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 检测控件
     *
     * @param index 为1时不提示手机号和短信验证码的错误
     * @return 是否通过检测
     */
    private boolean checkWidget(int index) {
        // Checks stop at the first failure, in the order phone, picture code, SMS code; index 1
        // hides only the phone and SMS-code toasts, while an empty picture code is reported for
        // any index.
        boolean isPass = false;
        if (!ABRegUtil.matches(et_phone.getText().toString().trim(), "^[1][0-9]+\\d{9}")) {
            if (1 != index) {
                showToast(getString(R.string.reg_input_phone_hint));
            }
        } else if (TextUtils.isEmpty(etImagecode.getText().toString())) {
            showToast(getString(R.string.please_input_iamgecode));
        } else if (TextUtils.isEmpty(et_captcha.getText().toString().trim())) {
            if (1 != index) {
                showToast(getString(R.string.input_captcha));
            }
        } else
            isPass = true;
        return isPass;
    }
}
