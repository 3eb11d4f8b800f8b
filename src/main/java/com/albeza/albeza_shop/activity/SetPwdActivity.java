/*
 * Final step of registration or password reset. The user enters a new password, plus a
 * confirmation when resetting, and it is checked locally. It is then RSA-encrypted and posted with
 * the phone and SMS code passed in the launching bundle. intent_flag decides the title, whether
 * the confirmation row shows, which URL and type are used, and what happens on success. When
 * MyApplication.publicKey is empty, getPubDataApi fetches it and then calls registerSetPwdApi
 * itself, so submission always follows a completed key fetch. A successful registration saves the
 * returned user data and opens RegSucceedActivity, while a successful reset just closes the
 * screen.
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
import com.albeza.shop_library.utils.ScreenSwitch;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码页面
 */
public class SetPwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Expected to be "reset_pwd" or "register"; with any other value the confirmation row stays
     * visible and a valid password leads to no request at all.
     */
    private String intentFlag;//重置密码和注册标识符
    private String code;//验证码
    private String phone;

    private TitleBar titleBar;
    private EditText et_pwd;//新密码
    private EditText et_pwdConfirm;//密码确认
    private LinearLayout ll_pwd_confirm;
    private ImageView iv_showPwd;//显示密码
    private ImageView iv_showPwdConfirm;//显示密码确认
    private Button btn_complete;//完成

    /**
     * Set by registerSetPwdApi from intentFlag just before the post; it stays null for an
     * unrecognised flag.
     */
    String url = null;

    //Rsa加密的密码
    private String encPwd;
    private String pwdConfirm;
    /**
     * Read later by registerSetPwdApi, possibly from the getPubDataApi callback, so it holds the
     * value from the last tap on the complete button.
     */
    private String pwd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_set_pwd;
    }

    @Override
    protected void initView() {
        // Without a bundle all three stay null, so intentFlag matches neither mode.
        if (bundle != null) {
            intentFlag = bundle.getString("intent_flag");
            code = bundle.getString("code");
            phone = bundle.getString("phone");
        }
        titleBar = getViewById(R.id.title_bar);
        et_pwd = getViewById(R.id.et_pwd);
        et_pwdConfirm = getViewById(R.id.et_pwd_confirm);
        ll_pwd_confirm = getViewById(R.id.ll_pwd_confirm);
        iv_showPwd = getViewById(R.id.iv_show_pwd);
        iv_showPwdConfirm = getViewById(R.id.iv_show_pwd_confirm);
        btn_complete = getViewById(R.id.btn_complete);
        if ("reset_pwd".equals(intentFlag)) {
            titleBar.setTitleText("忘记密码");
        } else if ("register".equals(intentFlag)) {
            // Hiding this row is also what makes onClick skip the match check during registration.
            ll_pwd_confirm.setVisibility(View.GONE);
            titleBar.setTitleText("设置密码");
        }
    }

    @Override
    protected void eventOnClick() {
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenSwitch.finish(mContext);
            }
        });
        iv_showPwd.setOnClickListener(this);
        iv_showPwdConfirm.setOnClickListener(this);
        btn_complete.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_show_pwd:
                modifySelect(iv_showPwd, et_pwd);
                break;
            case R.id.iv_show_pwd_confirm:
                modifySelect(iv_showPwdConfirm, et_pwdConfirm);
                break;
            case R.id.btn_complete:
                // Both entries are trimmed before checking, so surrounding spaces never become
                // part of the password.
                pwd = et_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入密码");
                } else {
                    // The pattern accepts 4 to 20 ASCII letters and digits, and the lookahead
                    // needs a letter next to a digit somewhere, which amounts to having both
                    // kinds. For example "ab12" passes, while "abcd", "1234" and "a_12" fail.
                    if (!ABRegUtil.matches(pwd, "^(?=[a-zA-Z0-9]*(?:[a-zA-Z][0-9]|[0-9][a-zA-Z]))[a-zA-Z0-9]{4,20}$")) {
                        showToast("请输入4到20位登陆密码，需包含数字和字母");
                    } else {
                        pwdConfirm = et_pwdConfirm.getText().toString().trim();
                        // The match is compared only when the confirmation row is shown, which
                        // happens in reset mode here.
                        if (ll_pwd_confirm.getVisibility() == View.VISIBLE && !pwd.equals(pwdConfirm)) {
                            showToast("两次输入的密码不一致");
                        } else {
                            // Both modes take the same path: fetch the public key first if none is
                            // cached, otherwise submit straight away.
                            if ("reset_pwd".equals(intentFlag)) {
                                if (TextUtils.isEmpty(MyApplication.publicKey)) {
                                    getPubDataApi();
                                } else {
                                    registerSetPwdApi();
                                }
                            } else if ("register".equals(intentFlag)) {
                                if (TextUtils.isEmpty(MyApplication.publicKey)) {
                                    getPubDataApi();
                                } else {
                                    registerSetPwdApi();
                                }
                            }
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 注册设置密码接口
     */
    private void registerSetPwdApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobile", phone);
        params.put("code", code);
        // Register mode posts to register_url with type "100010", and reset mode posts to
        // update_pwd_url with type "100021".
        if ("register".equals(intentFlag)) {
            url = ApiUtil.register_url;
            params.put("type", "100010");
        } else if ("reset_pwd".equals(intentFlag)) {
            url = ApiUtil.update_pwd_url;
            params.put("type", "100021");
        }
        try {
            // If encryption throws, the exception is only printed and encPwd keeps its earlier
            // value, which is null on the first attempt.
            encPwd = EncRSA.EncPass(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("password", encPwd);

        showProgressDialog();
        OkHttpClientManager.postAsyn(url, params,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        // A network error only closes the dialog and logs; the user sees no toast.
                        dismissProgressDialog();
                        LogUtils.d("getPubData  onError : ");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("response  : " + response);
                        dismissProgressDialog();
                        try {
                            Gson gson=new Gson();
                            JsonHeader data=gson.fromJson(response, JsonHeader.class);
                            if(data.getHeader().getSucceed()) {
                                if ("reset_pwd".equals(intentFlag)) {
                                    showToast("修改成功");
                                    finish();
                                } else if ("register".equals(intentFlag)) {
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        JSONObject body = json.getJSONObject("body");
                                        // 注册时也保存用户数据
                                        UserData.removeUserInfo();
                                        UserData userData = UserData.getInstance() ;

                                        userData.setPhone(body.getString("mobilephone"));
                                        userData.setUserId(body.getString("user_id"));
                                        userData.saveUserInfo();

                                        // A new Bundle replaces the inherited field and carries
                                        // the encrypted password to the success screen under
                                        // "u_mm".
                                        bundle = new Bundle();
                                        bundle.putString("u_mm", encPwd);
                                        goActivity(RegSucceedActivity.class, bundle);
                                    } catch (JSONException e) {
                                        // If the body cannot be parsed, RegSucceedActivity is not
                                        // opened, but the screen still closes below.
                                        e.printStackTrace();
                                    }
                                }
                                // Runs after any successful reply in a recognised mode, including
                                // reset, which has already called finish above.
                                finish();
                            }else{
                                showToast(data.getHeader().getErrMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getString(R.string.exception_getdata));
                        }
                    }
                }, url);
    }

    /***
     * 获取公钥和app版本下载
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
                    JSONObject object = new JSONObject(response);
                    JSONObject header = object.getJSONObject("header");
                    boolean succeed = header.getBoolean("succeed");
                    if (succeed) {
                        // downFlag arrives as a number and is stored as its string form.
                        AppUpdateUtil.downFlag = String.valueOf(object.getInt("downFlag"));
                        AppUpdateUtil.downloadUrl = object.getString("downloadUrl");
                        AppUpdateUtil.verDesc = object.getString("verDesc");
                        // Caching the key globally lets later submissions skip this fetch.
                        MyApplication.publicKey = object.getString("loginPubkey");
                        String lowestVersion = object.getString("lowestVersion");
                        // A missing key throws a JSONException, so nothing is submitted and only
                        // the dialog is closed.
                        String version = object.getString("version");
                        // The progress dialog is left open here; registerSetPwdApi's callbacks
                        // dismiss it.
                        registerSetPwdApi();
                    } else {
                        showToast(header.getString("errMsg"));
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
     * 密码显示切换
     *
     * @param iv
     * @param et
     */
    private void modifySelect(ImageView iv, EditText et) {
        // The icon's selected state tracks visibility: selected means plain text is shown, and
        // tapping again masks the field with PasswordTransformationMethod.
        if (iv.isSelected()) {
            iv.setSelected(false);
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            iv.setSelected(true);
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

}
