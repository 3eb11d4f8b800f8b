/*
 * Collects a new password twice, validates it, RSA-encrypts it and posts it to the registration or
 * the password-update endpoint, chosen by the "intent_flag" that arrives in the launching bundle
 * together with the phone and verification code. If MyApplication.publicKey is empty, the submit
 * first fetches server public data, which also refreshes the update fields in AppUpdateUtil, and
 * its success callback then continues into the same submit method. On success, a reset just closes
 * the screen. A registration stores the returned phone and user id in UserData and opens
 * RegSucceedActivity with the encrypted password. The eye icons switch each field between masked
 * and plain text.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.AppUpdateUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABRegUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdActivity2 extends BaseActivity implements View.OnClickListener{

    private TextView txtBack;
    private EditText et_pwd;
    private EditText et_pwdConfirm;

    private String pwd;
    private String pwdConfirm;
    private Button btn_complete;
    private LinearLayout ll_pwd_confirm;
    private ImageView iv_showPwd;
    private ImageView iv_showPwdConfirm;
    /**
     * Set by registerSetPwdApi just before the request and read again in its success callback as
     * the "u_mm" extra, so it holds the value sent with that request.
     */
    private String encPwd;
    private String phone;
    private String code;
    /**
     * Only "register" and "reset_pwd" are handled; with any other value, or null when no bundle
     * arrived, a valid password confirmation sends no request.
     */
    private String intentFlag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_set_pwd2;
    }

    @Override
    protected void initView() {
        // bundle is inherited from BaseActivity; when it is null, phone, code and intentFlag all
        // stay null and are sent that way.
        if (bundle != null) {
            intentFlag = bundle.getString("intent_flag");
            code = bundle.getString("code");
            phone = bundle.getString("phone");
        }

        txtBack = (TextView) getViewById(R.id.txt_back);
        et_pwd = (EditText) getViewById(R.id.et_pwd);
        et_pwdConfirm = (EditText) getViewById(R.id.et_pwd_confirm);
        ll_pwd_confirm = (LinearLayout) getViewById(R.id.ll_pwd_confirm);
        iv_showPwd = (ImageView) getViewById(R.id.iv_show_pwd);
        iv_showPwdConfirm = (ImageView) getViewById(R.id.iv_show_pwd_confirm);
        btn_complete = (Button) getViewById(R.id.btn_complete);
    }

    @Override
    protected void eventOnClick() {
        txtBack.setOnClickListener(this);
        iv_showPwd.setOnClickListener(this);
        iv_showPwdConfirm.setOnClickListener(this);
        btn_complete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_show_pwd:
                modifySelect(iv_showPwd,et_pwd);
                break;
            case R.id.iv_show_pwd_confirm:
                modifySelect(iv_showPwdConfirm,et_pwdConfirm);
                break;
            case R.id.btn_complete:
                // Trimmed, so leading and trailing spaces never become part of the password; the
                // confirmation is trimmed the same way.
                pwd = et_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入密码");
                    break;
                }else if(!ABRegUtil.matches(pwd,"^(?=[a-zA-Z0-9]*(?:[a-zA-Z][0-9]|[0-9][a-zA-Z]))[a-zA-Z0-9]{4,20}$")){
                    showToast("请输入4到20位登陆密码，需包含数字和字母");
                    break;
                }
                // The confirmation is read only after the first field passes the format check, so
                // a mismatch message never hides a format error.
                pwdConfirm = et_pwdConfirm.getText().toString().trim();
                if (pwd.equals(pwdConfirm)) {
                    // Both flags take the same path: encryption needs the public key, so when it
                    // is empty getPubDataApi loads it and calls registerSetPwdApi itself from its
                    // callback.
                    if ("reset_pwd".equals(intentFlag)) {//修改登陆密码--公钥没清理掉判断
                        if (TextUtils.isEmpty(MyApplication.publicKey)) {
                            getPubDataApi();
                        } else { // 调接口
                        registerSetPwdApi();
                        }
                    } else if ("register".equals(intentFlag)) {//注册,公钥没有清掉
                        if (TextUtils.isEmpty(MyApplication.publicKey)) {
                            getPubDataApi();
                        } else { // 调接口
                        registerSetPwdApi();
                        }
                    }
                } else {
                    showToast("两次输入的密码不一致");
                }
                break;
            case R.id.txt_back:
                finish();
                break;
        }
    }
    /**
     * Set inside registerSetPwdApi and passed to postAsyn both as the endpoint and as its last
     * argument.
     */
    String url = null;
    private void registerSetPwdApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobile", phone);
        params.put("code", code);

        if ("register".equals(intentFlag)) {
            url = ApiUtil.register_url;
            params.put("type", "100010");//注册密码类型
        } else if ("reset_pwd".equals(intentFlag)) {
            url = ApiUtil.update_pwd_url;
            params.put("type", "100021");//修改密码类型
        }
        try {
            // Only the encrypted form goes into the "password" parameter; the plain pwd is never
            // put into params.
            encPwd = EncRSA.EncPass(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("password", encPwd);
        // Each callback below dismisses this dialog, whether the request fails or the response
        // arrives.
        showProgressDialog();
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                LogUtils.d("getPubData  onError : ");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("response  : " + response);
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    // The server's header.succeed decides the outcome; otherwise its errMsg is
                    // shown and the screen stays open for another try.
                    if (header.getHeader().getSucceed()) {
                        if ("reset_pwd".equals(intentFlag)) {
                            showToast("修改成功");
                            finish();
                        } else if ("register".equals(intentFlag)) {
                            try {
                                JSONObject json = new JSONObject(response);
                                JSONObject body = json.getJSONObject("body");
                                // Existing user info is cleared before the singleton is filled, so
                                // fields from an earlier login do not carry over into the saved
                                // record.
                                UserData.removeUserInfo();
                                UserData userData = UserData.getInstance();
                                userData.setPhone(body.getString("mobilephone"));
                                userData.setUserId(body.getString("user_id"));
                                userData.saveUserInfo();
                                // Replaces the inherited bundle field with a new one that carries
                                // only the encrypted password.
                                bundle = new Bundle();
                                bundle.putString("u_mm",encPwd);
                                goActivity(RegSucceedActivity.class, bundle);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                      // Runs after either success branch, so for registration this screen closes
                      // once RegSucceedActivity has been started.
                      finish();
                    } else {
                        showToast(header.getHeader().getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, url);
    }

    /**
     * Posts only the common ApiUtil parameters, stores the update information and "loginPubkey",
     * then submits the password.
     */
    private void getPubDataApi() {
        Map<String, String> params = ApiUtil.getParams();
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_pub_data, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                LogUtils.d("getPubData  onError : ");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("response  : " + response);
                try {
                    JSONObject jsonBody = new JSONObject(response);
                    JSONObject header = jsonBody.getJSONObject("header");
                    boolean succeed = header.getBoolean("succeed");
                    if (succeed) {
                        // The integer downFlag is stored as its decimal string, e.g. 1 becomes
                        // "1".
                        AppUpdateUtil.downFlag = String.valueOf(jsonBody.getInt("downFlag"));
                        AppUpdateUtil.downloadUrl = jsonBody.getString("downloadUrl");
                        AppUpdateUtil.verDesc = jsonBody.getString("verDesc");
                        MyApplication.publicKey = jsonBody.getString("loginPubkey");
                        // The values are discarded, but getString throws when a key is missing, so
                        // a response without these keys goes to the catch block and no submit
                        // follows.
                        jsonBody.getString("lowestVersion");
                        jsonBody.getString("version");
                        // 执行申请get或post请求任务
                        registerSetPwdApi();
                    } else {
                        // On failure the dialog is dismissed here; on success it stays up while
                        // registerSetPwdApi shows it again and its callbacks dismiss it.
                        String errMsg = header.getString("errMsg");
                        showToast(errMsg);
                        dismissProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                }
            }
        }, ApiUtil.get_pub_data);
    }

    /**
     * The icon's selected state mirrors visibility: selected means plain text, and each tap flips
     * both together.
     */
    private void modifySelect(ImageView iv, EditText et) {
        if (iv.isSelected()) {
            iv.setSelected(false);
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());//密码
        } else {
            iv.setSelected(true);
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//明文
        }
    }
}
