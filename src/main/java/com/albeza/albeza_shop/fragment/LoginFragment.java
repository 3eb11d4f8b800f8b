/*
 * Signs a user in by phone number and password, then sends them to the clerk or home screen. The
 * public-data request (getPubDataApi) must succeed before loginApi runs. It sets
 * MyApplication.publicKey and the update flags. initView may start it early, and with isFirst true
 * that early call never logs in. A login click starts it again, with isFirst false, if the key is
 * still missing. After a successful login, the user fields and encrypted credentials are saved,
 * and isShowCustomerApi sets the "customerkey" preference and opens the next Activity.
 */
package com.albeza.albeza_shop.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.ClerkActivity;
import com.albeza.albeza_shop.activity.HomeActivity;
import com.albeza.albeza_shop.activity.TestUpdateIPAct;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.LoginModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AESUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.AppUpdateUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录类
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private EditText et_phone, et_pwd;
    /**
     * Filled from the input fields when the login button is clicked and read later by the
     * asynchronous loginApi. encPwd holds the RSA-encrypted password that is sent to the server.
     */
    private String phone, encPwd, pwd;
    /**
     * Set only after a successful login response. isShowCustomerApi reads it, so that method must
     * run only after loginApi succeeds.
     */
    private UserData userData;
    private ImageView delAllImage, eyeImage, logoImage;
    /**
     * True when the public-data request was started from initView, which stops that response from
     * starting a login. The login button sets it to false before asking for the key.
     */
    private boolean isFirst;

    public static LoginFragment getInstance() {
        return new LoginFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initView() {
        // Resets the customer-service permission on every open. Only a successful
        // isShowCustomerApi call sets it back to true.
        PreferenceUtils.saveParam("customerkey", false);
        et_phone = getViewById(R.id.et_phone);
        et_pwd = getViewById(R.id.et_pwd);
        eyeImage = getViewById(R.id.login_eye);
        logoImage = getViewById(R.id.logo_iv);
        delAllImage = getViewById(R.id.iv_del_all);
        // Pre-fills the phone number saved under "l_p" after the last successful login.
        String phone = PreferenceUtils.getStringParam("l_p");
        if (!TextUtils.isEmpty(phone)) {
            et_phone.setText(phone);
            et_phone.setSelection(phone.length());
        }
        String pwd = PreferenceUtils.getStringParam("l_p_new");
        String aesKey = PreferenceUtils.getStringParam("l_a_p");
        // The password is stored AES-encrypted under "l_p_new", and the key is stored under
        // "l_a_p". Both are written in loginApi. The field is filled only when decryption yields a
        // non-empty text.
        String decrypt = AESUtils.decrypt(aesKey, pwd);
        if (!TextUtils.isEmpty(decrypt)) {
            et_pwd.setText(decrypt);
        }

        // Fetches the public key ahead of time on the first open of the session. With isFirst
        // true, the response will not log in automatically.
        if (TextUtils.isEmpty(MyApplication.publicKey)) {
            isFirst = true;
            getPubDataApi();
        }
        LogUtils.d(" registerID = JPushInterface.getRegistrationID(mContext)=" + JPushInterface.getRegistrationID(mContext));
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_login, this);
        setViewOnclickListener(R.id.iv_del_all, this);
        setViewOnclickListener(R.id.login_eye, this);
        delAllImage.setOnClickListener(this);
        et_phone.setFocusable(true);
        et_phone.setFocusableInTouchMode(true);
        et_phone.requestFocus();

        // Shows the keyboard for the phone field after a 300 ms delay. The TimerTask runs on a
        // timer thread, not the main thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_phone.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_phone, 0);
            }
        }, 300);
        // The clear-all icon is visible only while the phone field has focus.
        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    delAllImage.setVisibility(View.VISIBLE);
                } else {
                    delAllImage.setVisibility(View.GONE);
                }
            }
        });
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {


            }
        });
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the password field against the test-page code on each change, but only
                // once more than 10 characters have been entered.
                if (!TextUtils.isEmpty(s) && s.length() > 10) {
                    getAppType(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_del_all:
                et_phone.setText("");
                break;
            case R.id.login_eye:
                // In each branch, the second setInputType call replaces the first, so only the
                // second call sets the field's final input type.
                boolean isCheck = eyeImage.isSelected();
                if (isCheck) {
                    eyeImage.setSelected(false);
                    //闭眼
                    et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    eyeImage.setSelected(true);
                    //睁眼
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.btn_login:
                // Both values are trimmed before use. An empty phone number stops here with a
                // toast and sends no request.
                phone = et_phone.getText().toString().trim();
                pwd = et_pwd.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    // Without a public key the password cannot be encrypted, so the key is fetched
                    // first. With isFirst false, that response goes on to call loginApi.
                    if (TextUtils.isEmpty(MyApplication.publicKey)) {
                        isFirst = false;
                        getPubDataApi();        //获取公钥
                    } else {
                        loginApi();                 //获取登录接口
                    }
                } else {
                    showToast("请输入账号");
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 进入测试页面
     */
    public void getAppType(String pwd) {
        // Only an exact match of the whole field clears it and opens TestUpdateIPAct.
        if ("#*apptype*#".equals(pwd)) {
            et_pwd.setText("");
            goActivity(TestUpdateIPAct.class);
        }
    }

    /**
     * 登录
     */
    private void loginApi() {
        // Clears any stored user before every attempt, including one that stops at the
        // empty-password check.
        UserData.removeUserInfo();
        if (TextUtils.isEmpty(pwd)) {
            showToast("密码不能为空!");
        } else {
            showProgressDialog();
            try {
                //rsa加密密码
                encPwd = EncRSA.EncPass(pwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If encryption threw an exception, encPwd keeps its previous value (null on the first
            // attempt). The JPush registration ID is sent as device_id, with device_type "1".
            Map<String, String> params = ApiUtil.getParams();
            params.put("mobile", phone);
            params.put("password", encPwd);
            params.put("device_id", JPushInterface.getRegistrationID(mContext));
            params.put("device_type", "1");
            showProgressDialog();
            OkHttpClientManager.postAsyn(ApiUtil.login_url, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    dismissProgressDialog();
                    LogUtils.d("login  onError : ");
                    showToast(getString(R.string.network_err));

                }

                @Override
                public void onResponse(String response) {
                    LogUtils.d("login : onResponse");
                    dismissProgressDialog();
                    try {
                        LoginModel loginModel = new Gson().fromJson(response, LoginModel.class);
                        // A failed header only shows the server's message. The stored credentials
                        // and user data are not changed.
                        if (!loginModel.getHeader().getSucceed()) {
                            showToast(loginModel.getHeader().getErrMsg());
                        } else {
                            LoginModel.BodyEntity body = loginModel.getBody();
                            userData = UserData.getInstance();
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
                            // The header's errMsg value from a successful reply is stored as the
                            // session token.
                            userData.setToken(loginModel.getHeader().getErrMsg());
                            userData.setAuthCode(loginModel.getBody().getAuthCode());
                            userData.saveUserInfo();

                            PreferenceUtils.saveParam("phone", userData.getPhone());
                            // The AES key is the MD5 hash of the returned mobile number. The key
                            // and the encrypted password are saved so initView can refill the
                            // password field next time.
                            String key = Md5.encode(body.getMobilephone());
                            String encrypt = AESUtils.encrypt(key, pwd);
                            PreferenceUtils.saveParam("l_p", et_phone.getText().toString().trim());
                            PreferenceUtils.saveParam("l_a_p", key);
                            PreferenceUtils.saveParam("l_p_new", encrypt);
                            // Navigation happens only after this call returns, so login is not
                            // complete until the customer-service check responds.
                            isShowCustomerApi();    //获取客服入口管控接口
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.exception_getdata));
                    }
                }
            }, ApiUtil.login_url);
        }
    }

    /**
     * 获取公共数据
     */
    private void getPubDataApi() {
        // Sends the app number as appType. A successful reply sets the update fields and
        // MyApplication.publicKey, which loginApi needs.
        Map<String, String> params = ApiUtil.getParams();
        params.put("appType", ConfigPorperties.getInstance().getAppNo());
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_pub_data, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                LogUtils.d("getPubData  onError : ");
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("response  : " + response);
                JSONObject obj;
                try {
                    obj = new JSONObject(response);
                    JSONObject header = obj.getJSONObject("header");
                    if (header.getBoolean("succeed")) {
                        // downFlag is read as an integer and stored as text. isUpdateApp treats
                        // "0" as "no update needed".
                        AppUpdateUtil.downFlag = String.valueOf(obj.getInt("downFlag"));    //判断是否升级的标志
                        AppUpdateUtil.downloadUrl = obj.getString("downloadUrl");
                        AppUpdateUtil.verDesc = obj.getString("verDesc");
                        MyApplication.publicKey = obj.getString("loginPubkey");
                        String lowestVersion = obj.getString("lowestVersion");
                        String version = obj.getString("version");
                        // 是否需要升级
                        if (isUpdateApp()) {
                            dismissProgressDialog();
                        } else {
                            dismissProgressDialog();
                            // When an update is triggered, login never continues. Otherwise it
                            // continues only for a button-started request (isFirst false).
                            if (!isFirst) {
                                loginApi();
                            }
                        }
                    } else {
                        showToast(header.getString("errMsg"));
                        dismissProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.get_pub_data);
    }

    /**
     * 客服入口管控
     */
    private void isShowCustomerApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", userData.getMerchantNo());
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.show_customer_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Skips UI work if the fragment has already been detached from its Activity.
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject header = object.getJSONObject("header");
                    // A succeeded header means the user may open the customer-service page. Both
                    // outcomes are written, so the preference always reflects the latest reply.
                    boolean isShowCustomer = header.getBoolean("succeed");
                    if (isShowCustomer) {
                        PreferenceUtils.saveParam("customerkey", true);  //true 可以进入客服页面
                    } else {
                        PreferenceUtils.saveParam("customerkey", false);  //false 不可以进入客服页面
                    }
                    // The preference is saved even when the fragment has detached. Only the
                    // navigation is skipped.
                    if (!isAdded()) {
                        return;
                    }
                    // manage "2" opens ClerkActivity. Any other value, including null, opens
                    // HomeActivity.
                    if ("2".equals(userData.getManage())) {
                        goActivity(ClerkActivity.class);
                    } else {
                        goActivity(HomeActivity.class);
                    }
                    // Finishes the hosting Activity, so the login screen is not left on the back
                    // stack.
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.show_customer_url);
    }

    /**
     * 是否升级
     */
    private boolean isUpdateApp() {
        boolean updateApp = false;
        // An empty downFlag or "0" means no update. Any other value starts
        // AppUpdateUtil.doNewVersionUpdate and returns true, which blocks the pending login.
        if (!TextUtils.isEmpty(AppUpdateUtil.downFlag) && !"0".equals(AppUpdateUtil.downFlag)) {
            AppUpdateUtil.doNewVersionUpdate(mContext);
            updateApp = true;
        } else {
            updateApp = false;
        }
        return updateApp;
    }
}
