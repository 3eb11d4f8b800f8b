/*
 * First step of changing the account's phone number: the user re-enters the current password,
 * which is RSA-encrypted and posted with the cached phone number to the password-validation
 * endpoint. Only when the server header reports success is the encrypted password passed on in a
 * bundle to ChangePhone2Activity, which sends it with the actual change.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.LabelEditText;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

public class ChangePhone1Activity extends BaseActivity implements View.OnClickListener {

	LabelEditText et_pwd;
	/**
	 * Set in reqValidationPwd before the request is sent and read again in the success callback,
	 * so it must not change while a request is in flight.
	 */
	private String encPwd;
	private String pwd;
	Button btnConfirm;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_changephone1;
	}

	@Override
	protected void initView() {
		et_pwd = (LabelEditText) getViewById(R.id.et_pwd);
		et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_pwd.getEditText().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	}

	@Override
	protected void eventOnClick() {
		getViewById(R.id.btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			pwd = et_pwd.getEditContent();
            // Empty input never reaches the server; the toast asks for the original password.
            if (!TextUtils.isEmpty(pwd)) {
                reqValidationPwd();
            } else {
                showToast("请输入原密码");
            }
			break;
		default:
			break;
		}
	}

	private void reqValidationPwd() {
		try {
			encPwd = EncRSA.EncPass(pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> params = ApiUtil.getParams();
		// The account is identified by the phone number cached in UserData, not by anything typed
		// on this screen.
		params.put("mobile", UserData.getUserDataInSP().getPhone());
		params.put("password", encPwd);
		showProgressDialog();
		OkHttpClientManager.postAsyn(ApiUtil.my_validation_pwd_url, params,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						dismissProgressDialog();
						showToast(getString(R.string.network_err));
					}

					@Override
					public void onResponse(String response) {
						LogUtils.d("reqValidationPwd : onResponse = " + response);
						dismissProgressDialog();
						try {
							Gson gson = new Gson();
							final JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
							// A header with succeed false carries the server's errMsg, which is
							// shown as is; a response that does not parse or has no header lands
							// in the catch and shows the generic data error.
							if (!jsonHeader.getHeader().getSucceed()) {
								showToast(jsonHeader.getHeader().getErrMsg());
							} else {
								bundle = new Bundle();
								// The key "encPwd" must match the one ChangePhone2Activity reads
								// in initView.
								bundle.putString("encPwd", encPwd);
								goActivity(ChangePhone2Activity.class, bundle);
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(getString(R.string.exception_getdata));
						}
					}
				}, ApiUtil.my_update_pwd_url);
	}
}
