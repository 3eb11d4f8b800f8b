/*
 * Second step of changing the phone number: the user enters a new number, requests an SMS code for
 * it, then submits that code. A 60-second CountDownTimer locks the code button after each request,
 * and finishCountDownTimer resets it early on failure or when the screen stops. The submit step
 * posts the code, the current and new numbers and the encrypted password received from
 * ChangePhone1Activity. On success it stores the new number locally, sends a local exit broadcast
 * and opens LoginActivity2.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.NetUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.view.LabelEditText;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhone2Activity extends BaseActivity implements View.OnClickListener {

	LabelEditText et_phone;
	LabelEditText ed_code;
	Button btnMsgCode;
	String encPwd;
	/**
	 * The number the last code was requested for; only the code button sets it, so it stays null
	 * until that button has been pressed.
	 */
	String phone;
	private CountDownTimer mCountDownTimer;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_changephone2;
	}

	@Override
	protected void initView() {
		// Reads the encrypted password that ChangePhone1Activity put under the same key.
		encPwd = bundle.getString("encPwd");
		et_phone = (LabelEditText) getViewById(R.id.et_phone);
		ed_code = (LabelEditText) getViewById(R.id.et_msgcode);
		et_phone.getEditText().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		ed_code.getEditText().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		btnMsgCode = (Button) getViewById(R.id.btn_msg);
	}

	@Override
	protected void eventOnClick() {
		btnMsgCode.setOnClickListener(this);
		getViewById(R.id.btn_next).setOnClickListener(this);
		// 60 s in total with a 1 s tick; the label shows whole seconds left, e.g. 42500 ms left
		// gives 42 because of integer division.
		mCountDownTimer = new CountDownTimer(60000, 1000) { // 倒计时
			@Override
			public void onTick(long millisUntilFinished) {
				btnMsgCode.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
			}

			@Override
			public void onFinish() {
				btnMsgCode.setText("获取验证码");
				btnMsgCode.setEnabled(true);
			}

		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// A leading 1, then one or more digits, then nine more, so an 11-digit number such as
			// 13912345678 is the shortest that fits.
			String registeredPhone = "^[1][0-9]+\\d{9}";
			if (ABRegUtil.matches(phone, registeredPhone)) {
				// The submitted number must equal the one the code was sent to; if the field was
				// edited after the request, the code is cleared and a new one must be requested.
				if (phone.equals(et_phone.getEditContent())) {
					reqUpdatePhone();
				} else {
					ed_code.setEditContent("");
					showToast("请获取验证码");
				}
			} else {
				showToast("不是正确的手机号");
            }
			break;
		case R.id.btn_msg:
			phone = et_phone.getEditContent();
			String registeredPhone1 = "^[1][0-9]+\\d{9}";
			if (ABRegUtil.matches(phone, registeredPhone1)) {
				getMsgCode();
				// The button is disabled here and re-enabled only in onFinish, so repeated taps
				// cannot request codes during the countdown.
				btnMsgCode.setEnabled(false);
				mCountDownTimer.start();
			} else {
				showToast("不是正确的手机号");
			}

			break;
		default:
			break;
		}
	}

	private void getMsgCode() {
		Map<String, String> params = ApiUtil.getParams();
		params.put("mobile_no", phone);
		params.put("type", "100030");
		params.put("service_type", "1");
		// hmac is the MD5 of the phone number followed by a fixed suffix, so it differs for each
		// number.
		params.put("hmac", Md5.encode(phone + "YOUR_HMAC_SALT"));
		NetUtil.getInstance().getMsgCodeHttp(params, new NetUtil.NetCallback<String>() {

			@Override
			public void onError(String error, Exception e) {
				dismissProgressDialog();
				LogUtils.d("registerApi onError : ");
				showToast(getString(R.string.network_err));
				// A failed request ends the countdown at once so the user can retry without
				// waiting.
				finishCountDownTimer();
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				LogUtils.d("register : onResponse = " + response);
				JSONObject headerJsonObject;
				try {
					JSONObject jsonObject = new JSONObject(response);
					headerJsonObject = jsonObject.getJSONObject("header");
					if (headerJsonObject.getBoolean("succeed")) {
						showToast("获取验证码成功");
					} else {
						showToast(headerJsonObject.getString("errMsg"));
						finishCountDownTimer();
					}
				} catch (JSONException e) {
					LogUtils.d("exam_captcha  json解析出错");
					e.printStackTrace();
				}
			}
		});
	}

	/** 取消定时器 **/
	private void finishCountDownTimer() {
		// cancel alone does not invoke onFinish, so it is called explicitly to restore the label
		// and re-enable the button.
		mCountDownTimer.cancel();
		mCountDownTimer.onFinish();
	}

	private void reqUpdatePhone() {
		Map<String, String> params = ApiUtil.getParams();
		params.put("code", ed_code.getEditContent());
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("mobile", UserData.getUserDataInSP().getPhone());
		// Read from the field again at send time; the check in onClick made sure it equals phone.
		params.put("newMobile", et_phone.getEditContent());
		params.put("pwd", encPwd);
		showProgressDialog();
		OkHttpClientManager.postAsyn(ApiUtil.my_update_phone_url, params,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						dismissProgressDialog();
						showToast(getString(R.string.network_err));
					}

					@Override
					public void onResponse(String response) {
						LogUtils.d("reqUpdatePhone : onResponse = " + response);
						dismissProgressDialog();
						try {
							Gson gson = new Gson();
							final JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
							if (!jsonHeader.getHeader().getSucceed()) {
								showToast(jsonHeader.getHeader().getErrMsg());
							} else {
								// Both the cached user and the "phone" preference take the new
								// number, so later reads from UserData see it.
								UserData.getUserDataInSP().setPhone(et_phone.getEditContent());
								PreferenceUtils.saveParam("phone", UserData.getUserDataInSP().getPhone());
								// A local broadcast with the app's exit action, followed by a
								// fresh LoginActivity2 in a new task, sends the user back to log
								// in under the new number.
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.cn.albeza.exit_app"));
								Intent intent = new Intent(mContext, LoginActivity2.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								showToast("修改手机号成功");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(getString(R.string.exception_getdata));
						}
					}
				}, ApiUtil.my_update_pwd_url);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping the screen resets the button; this relies on eventOnClick having created the
		// timer before onStop runs.
		finishCountDownTimer();
	}
}
