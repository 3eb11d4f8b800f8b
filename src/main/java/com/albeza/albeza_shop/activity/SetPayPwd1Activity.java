/*
 * Backs the first step of setting a payment password. It shows the stored phone number masked,
 * sends an SMS code to that number, and asks the server to check the code the user types before
 * opening SetPayPwd2Activity. eventOnClick wires the two buttons and builds a 60-second countdown,
 * which onClick starts as soon as a code is requested. getMsgCode and validationCodeApi post
 * asynchronously and act in their callbacks. finishCountDownTimer resets the countdown button
 * after a failed or refused code request and when the activity stops.
 */
package com.albeza.albeza_shop.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.NetUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.LabelEditText;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPwd1Activity extends BaseActivity implements View.OnClickListener {
    TitleBar titleBar;

    LabelEditText et_phone;

    LabelEditText ed_code;

    Button btnMsgCode;

    /**
     * Assigned only in eventOnClick; onClick and finishCountDownTimer dereference it, so both rely
     * on that method having run first.
     */
    private CountDownTimer mCountDownTimer;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_pay_pwd1;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.titleBar);
        et_phone = getViewById(R.id.et_phone);
        ed_code = getViewById(R.id.et_msgcode);

        // Both fields show their text left-aligned and vertically centred.
        ed_code.getEditText().setGravity(Gravity.LEFT|Gravity.CENTER);
        et_phone.getEditText().setGravity(Gravity.LEFT|Gravity.CENTER);

        // Only the masked form is put in the field; both requests read the raw number from
        // UserData again instead of from this field.
        String phone= CardTools.hidePhoneNumWithStar(UserData.getUserDataInSP().getPhone());
        et_phone.setEditContent(phone);

        btnMsgCode = getViewById(R.id.btn_msg);
        // bundle is an inherited field; when it has no "title" key the default payment-password
        // title is used.
        titleBar.setTitleText(bundle.getString("title","设置支付密码"));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void eventOnClick() {
        btnMsgCode.setOnClickListener(this);
        getViewById(R.id.btn_next).setOnClickListener(this);

        // 构造CountDownTimer对象,时长60秒
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            //会回调这个函数，每隔countDownInterval（第二个参数）毫秒
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds, e.g. 59400 ms left displays 59.
                btnMsgCode.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
            }
            //计时结束
            public void onFinish() {
                btnMsgCode.setText("获取验证码");
                // Re-enabling here also lets finishCountDownTimer reuse this method to reset the
                // button early.
                btnMsgCode.setEnabled(true);
            }
        };

    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_msg:
                // The request is sent, and the button is disabled and counting down at once,
                // without waiting for the reply; the error paths in getMsgCode undo this through
                // finishCountDownTimer.
                getMsgCode();
                btnMsgCode.setEnabled(false);
                mCountDownTimer.start();//倒计时
                break;
            case R.id.btn_next: {
                // Only emptiness is checked locally; whether the code is right is decided by the
                // server in validationCodeApi.
                if (TextUtils.isEmpty(ed_code.getEditContent())) {
                    showToast("请输入验证码");
                } else {
                    validationCodeApi();
                }
                break;
            }
        }

    }

    /***
     * 验证验证码正确性
     */
    private void  validationCodeApi(){
        Map<String, String> params = ApiUtil.getParams();
        params.put("code", ed_code.getEditContent());
        // The unmasked phone from UserData is sent together with the typed code.
        params.put("mobile", UserData.getUserDataInSP().getPhone());
        OkHttpClientManager.postAsyn(ApiUtil.validation_code_url, params, new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        LogUtils.d("validationCodeApi : response = " + response);
                        try {
                            Gson gson = new Gson();
                            // A reply that cannot be parsed, or that has no header, throws into
                            // the catch below and shows the generic data-error toast.
                            JsonHeader header = gson.fromJson(response, JsonHeader.class);
                            if (!header.getHeader().getSucceed()) {
                                showToast(header.getHeader().getErrMsg());
                            } else {
                                goActivity(SetPayPwd2Activity.class);
                                // Finishing after starting the next step keeps this screen out of
                                // the back stack.
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getString(R.string.exception_getdata));
                        }
                    }
                }, ApiUtil.validation_code_url);

    }


    /***
     * 获取验证码
     */
    private void getMsgCode() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobile_no", UserData.getUserDataInSP().getPhone());
        params.put("type", "100050");
        params.put("service_type", "1");
        // 验证用手机号私钥
        String strBeforeMd5 = UserData.getUserDataInSP().getPhone()
                + "VALIDATE_SALT_PLACEHOLDER";
        // hmac is the MD5 of the phone number followed by a fixed suffix, sent alongside the phone
        // so the two can be matched.
        String hmac = Md5.encode(strBeforeMd5);
        params.put("hmac", hmac);
        NetUtil.getInstance().getMsgCodeHttp(params,
                new NetUtil.NetCallback<String>() {
                    @Override
                    public void onError(String error, Exception e) {
                        dismissProgressDialog();
                        LogUtils.d("registerApi onError : ");
                        showToast(getString(R.string.network_err));

                        // Resets the button so the user can ask again right away instead of
                        // waiting out the 60 seconds.
                        finishCountDownTimer();
                    }
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        LogUtils.d("register : onResponse = " + response);
                        try {
                            // The reply must hold a "header" object with "succeed" and, on
                            // failure, "errMsg"; parse errors are only logged.
                            JSONObject header = new JSONObject(response).getJSONObject("header");
                            boolean succeed = header.getBoolean("succeed");
                            if (succeed) {
                                showToast("获取验证码成功");
                            } else {
                                showToast(header.getString("errMsg"));
                                finishCountDownTimer();
                            }
                        } catch (JSONException e) {
                            LogUtils.d("exam_captcha  json解析出错");
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * CountDownTimer.cancel does not call onFinish, so it is called directly to restore the label
     * and re-enable the button.
     */
    private void finishCountDownTimer(){
        mCountDownTimer.cancel();
        mCountDownTimer.onFinish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown still running when the screen is left is dropped, so the button is enabled
        // again on return.
        finishCountDownTimer();
    }
}
