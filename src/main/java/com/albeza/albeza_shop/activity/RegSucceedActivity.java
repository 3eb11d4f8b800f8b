/*
 * Logs the user in right after registration, using the password handed over in the bundle, so the
 * user does not have to type it again. The login button posts the mobile, the password and the
 * push registration id. On success every field of the response body is copied into the UserData
 * singleton, which is then persisted, and HomeActivity starts in a fresh task. On failure the
 * header's message is shown and the screen stays open for another try.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.LoginModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 注册成功，用注册时的密码直接登录
 */
public class RegSucceedActivity extends BaseActivity {
    private String u_mm;//Rsa加密的密码

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reg_succeed;
    }

    @Override
    protected void initView() {
        // u_mm stays null when the activity was started without a bundle.
        if (bundle != null) {
            u_mm = bundle.getString("u_mm");
        }
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_login, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginApi();
            }
        });
    }

    private void loginApi() {
        // The phone comes from the singleton filled during registration, not from the login
        // response, and is reused below when saving preferences.
        final String phone = UserData.getInstance().getPhone();
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobile", phone);
        params.put("password", u_mm);
        // device_type is sent as the fixed string 1 alongside the JPush registration id.
        params.put("device_id", JPushInterface.getRegistrationID(mContext));
        params.put("device_type", "1");
        showProgressDialog();
        // The last argument repeats the url as a tag; other screens pass the same value to
        // OkHttpClientManager.cancel.
        OkHttpClientManager.postAsyn(ApiUtil.login_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("login : " + response);
                dismissProgressDialog();
                // The response arrives as a raw string and is parsed here; the header's succeed
                // flag decides between showing its error message and completing the login.
                LoginModel loginModel = new Gson().fromJson(response, LoginModel.class);
                if (!loginModel.getHeader().getSucceed()) {
                    showToast(loginModel.getHeader().getErrMsg());
                    return;
                }
                LoginModel.BodyEntity body = loginModel.getBody();
                UserData userData = UserData.getInstance();
                userData.setUserId(body.getUser_id());
                userData.setUserName(body.getUser_name());
                userData.setMerchantName(body.getMerchantName());
                userData.setPhone(body.getMobilephone());
                userData.setMerStatus(body.getMerStatus());
                userData.setMerchantNo(body.getEntity_id());
                userData.setManage(body.getManage());
                userData.setBp_type(body.getBp_type());
                userData.setPay_pwd(body.isPay_pwd());
                userData.setShowSuperPush(body.getShowSuperPush());
                userData.setRecommendedSource(body.getRecommendedSource());
                userData.setSuperPushBpId(body.getSuperPushBpId());
                userData.setAgentNo(body.getAgentNo());
                userData.setParentNode(body.getParentNode());
                userData.setSuperPushMsg(body.getSuperPushMsg());
                userData.setShowMyCard(body.getShowMyCard());
                userData.setCmAgentNo(body.getCmAgentNo());
                userData.setAgentControl(body.getAgentControl());
                userData.setNewFlag(body.getNewFlag());
                userData.setPerAgent(body.getPerAgent());
                userData.setHpId(body.getHpId());
                userData.setUserCode(body.getUserCode());
                userData.setAlly(body.getAlly());
                userData.setRiskControl(body.getRiskControl());
                userData.setAnswerControl(body.getAnswerControl());
                userData.setToken(loginModel.getHeader().getErrMsg());
                userData.setAuthCode(body.getAuthCode());
                // saveUserInfo runs after all the setters, so the stored copy holds the complete
                // login state.
                userData.saveUserInfo();
                // Both preference keys receive the same phone number.
                PreferenceUtils.saveParam("phone", phone);
                PreferenceUtils.saveParam("l_p", phone);
                Intent intent = new Intent(mContext, HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the registration screens from the back
                // stack, so Back from HomeActivity does not return to them; finish() then closes
                // this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }, ApiUtil.login_url);
    }
}
