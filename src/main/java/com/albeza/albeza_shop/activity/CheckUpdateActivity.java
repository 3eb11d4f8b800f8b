/*
 * Manual update check: shows the installed version name and, when the button is pressed, posts to
 * the public-data endpoint with manual set to 1. A successful response fills AppUpdateUtil's
 * static download fields and the login public key in MyApplication. isUpdateApp then uses downFlag
 * to choose between starting AppUpdateUtil's update flow and telling the user the app is current.
 */
package com.albeza.albeza_shop.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.AppUpdateUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateActivity extends BaseActivity {

	TextView tv_version;
	private Button btn_next;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_check_update;
	}

	@Override
	protected void initView() {
		tv_version = (TextView) getViewById(R.id.tv_version);
		// version_text is a format string whose placeholder receives the version name from
		// ConfigPorperties.
		tv_version.setText(String.format(getString(R.string.version_text), ConfigPorperties.getInstance().getVersionName()));
		btn_next =  (Button) getViewById(R.id.btn_next);
	}

	@Override
	protected void eventOnClick() {
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getPubDataApi();

			}
		});
	}
	private void getPubDataApi() {
		Map<String, String> params = ApiUtil.getParams();
		showProgressDialog();
		params.put("manual", "1");

		OkHttpClientManager.postAsyn(ApiUtil.get_pub_data, params,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						// A network failure is only logged, and the user sees no message.
						dismissProgressDialog();
						LogUtils.d("getPubData  onError : ");
					}

					@Override
					public void onResponse(String response) {
						LogUtils.d("response  : " + response);
						dismissProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject headerJsonObject = jsonObject
									.getJSONObject("header");
							if (headerJsonObject.getBoolean("succeed")) {
								// downFlag arrives as an integer and is stored as text, e.g. 0
								// becomes "0", which isUpdateApp compares.
								AppUpdateUtil.downFlag= String.valueOf(jsonObject
										.getInt("downFlag"));
								AppUpdateUtil.downloadUrl = jsonObject.getString("downloadUrl");
								AppUpdateUtil.verDesc= jsonObject.getString("verDesc");
								// Overwrites the shared public key on every successful check.
								MyApplication.publicKey = jsonObject.getString("loginPubkey");
								// A missing lowestVersion or version throws JSONException here, so
								// the update decision below is skipped.
								jsonObject.getString("lowestVersion");
								jsonObject.getString("version");
								if (isUpdateApp()) {
									dismissProgressDialog();
								} else {
									showToast("已经是最新版本");
								}

							}else{
								showToast(headerJsonObject.getString("errMsg"));
							}

						} catch (JSONException e) {
							// Parse errors are only printed; the progress dialog was already
							// dismissed before parsing.
							e.printStackTrace();
						}
					}
				}, ApiUtil.get_pub_data);
	}
	private boolean isUpdateApp() {
		boolean isUpdate = false;
		// An empty or "0" flag means no update; any other value, such as "1", starts the update
		// flow and returns true.
		if (TextUtils.isEmpty(AppUpdateUtil.downFlag) || "0".equals(AppUpdateUtil.downFlag)) {

		} else {
			AppUpdateUtil.doNewVersionUpdate(mContext);
			isUpdate = true;
		}
		return isUpdate;
	}

}
