/*
 * Collects a payment password twice on one grid view and submits it once both entries match. The
 * first full entry is stored in firstPwd and the grid is cleared for the second. The confirm
 * button compares pwd with firstPwd; on a mismatch it resets to the first step, otherwise it
 * encrypts and posts the password. On success the stored pay_pwd flag is set to true and the
 * overridable onCommitted ends the screen.
 */
package com.albeza.albeza_shop.activity;

import android.view.View;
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

/**
 * 设置支付密码：新支付密码输入两次后提交
 */
public class SetPayPwd2Activity extends BaseActivity {
    protected TitleBar titleBar;
    private TextView tv_hint;
    private GridPasswordView passwordView;
    /**
     * Null while the first entry is still pending; onMaxLength uses this null to tell the first
     * entry from the confirmation.
     */
    private String firstPwd;
    /**
     * Holds the confirmation only while the grid is full; any edit clears it, so confirm rejects a
     * partly typed second entry.
     */
    private String pwd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_pay_pwd2;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.title_bar);
        tv_hint = getViewById(R.id.tv_hint);
        passwordView = getViewById(R.id.pswView);
        titleBar.setTitleText(getString(R.string.set_pay_pwd));
        tv_hint.setText("请设置6位数字支付密码");
    }

    @Override
    protected void eventOnClick() {
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {
                // Any change, including deleting a digit, drops a completed confirmation.
                pwd = null;
            }

            @Override
            public void onMaxLength(String psw) {
                // When firstPwd is null, a full entry counts as the first one; otherwise it is the
                // confirmation. For example, typing 123456 stores firstPwd and clears the grid;
                // typing 123456 again sets pwd, and confirm then submits it.
                if (firstPwd == null) {
                    firstPwd = psw;
                    tv_hint.setText("请再次输入支付密码");
                    passwordView.clearPassword();
                } else {
                    pwd = psw;
                }
            }
        });
        setViewOnclickListener(R.id.btn_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a confirmation has been completed, pwd is still null, so confirm only
                // asks for input.
                if (pwd == null) {
                    showToast("请输入支付密码");
                } else if (!pwd.equals(firstPwd)) {
                    showToast("两次输入的支付密码不一致");
                    // A mismatch restarts from the first entry, not just from the confirmation.
                    firstPwd = null;
                    tv_hint.setText("请设置6位数字支付密码");
                    passwordView.clearPassword();
                } else {
                    commitPayPwdApi();
                }
            }
        });
    }

    private void commitPayPwdApi() {
        Map<String, String> params = ApiUtil.getParams();
        String encPwd = "";
        try {
            encPwd = EncRSA.EncPass(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("password", encPwd);
        // The mobile comes from the user data stored in preferences, not from anything entered on
        // this screen.
        params.put("mobile", UserData.getUserDataInSP().getPhone());
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.commit_pay_pwd_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("commitPayPwdApi : response = " + response);
                JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                if (!jsonHeader.getHeader().getSucceed()) {
                    showToast(jsonHeader.getHeader().getErrMsg());
                } else {
                    // The flag is saved locally only after the server reports success, so a failed
                    // request leaves pay_pwd as it was.
                    UserData userData = UserData.getUserDataInSP();
                    userData.setPay_pwd(true);
                    userData.saveUserInfo();
                    onCommitted();
                }
            }
        }, ApiUtil.commit_pay_pwd_url);
    }

    /**
     * Protected hook run after a successful save; here it shows a toast and closes the screen.
     */
    protected void onCommitted() {
        showToast("设置支付密码成功");
        finish();
    }
}
