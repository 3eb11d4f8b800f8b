/*
 * Second step of the login password change: the user types a new password twice. The click handler
 * checks its format and that both entries match before reqUpdatePwd encrypts it with RSA and posts
 * it with the stored phone number. On a succeeded reply it derives an MD5 key from the new
 * password, AES-encrypts the password with that key, saves both to preferences and returns to
 * SetupActivity with CLEAR_TOP. Server errors toast the header message; network and parse failures
 * toast generic strings.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AESUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.view.LabelEditText;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

public class ChangePass2Activity extends BaseActivity {

	private LabelEditText etxtPwd;
	private LabelEditText etxtRePwd;
	String encPwd = "";
	private Button btnConfirm;


	@Override
	protected int getLayoutId() {
		return  R.layout.activity_changepass2;
	}

	@Override
	protected void initView() {
		etxtPwd = (LabelEditText) getViewById(R.id.et_pwd1);
		etxtRePwd = (LabelEditText) getViewById(R.id.et_pwd2);
		etxtPwd.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		etxtRePwd.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		etxtPwd.getEditText().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		etxtRePwd.getEditText().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		btnConfirm = (Button) getViewById(R.id.btn_next);
	}

	@Override
	protected void eventOnClick() {
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The password must be 4–20 letters or digits with at least one place where a
				// letter and a digit sit side by side, so it holds both kinds. "abc123" passes at
				// "c1"; "abcd" and "1234" fail.
				boolean isMatch = ABRegUtil.matches(etxtPwd.getEditContent(), "^(?=[a-zA-Z0-9]*(?:[a-zA-Z][0-9]|[0-9][a-zA-Z]))[a-zA-Z0-9]{4,20}$");
				if (!isMatch) {
					showToast(getString(R.string.pwd_check_hint));
					return;
				}
				
				// This runs only after the format check, so the mismatch toast appears only when
				// the first entry is well formed.
				if (!etxtPwd.getEditContent().equals(etxtRePwd.getEditContent())) {
					showToast(getString(R.string.pwd_diff_hint));
					return;
				}
				reqUpdatePwd();
			}
		});
	}
	
	private void reqUpdatePwd() {
		try {
			encPwd = EncRSA.EncPass(etxtPwd.getEditContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Map<String, String> params = ApiUtil.getParams();
		params.put("mobile", UserData.getUserDataInSP().getPhone());
		params.put("password", encPwd);
		showProgressDialog();
		OkHttpClientManager.postAsyn(ApiUtil.my_update_pwd_url, params, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {

				LogUtils.d("reqUpdatePwd : onResponse = " + response);
				dismissProgressDialog();
				try {
					JsonHeader jsonHeader = new Gson().fromJson(response,JsonHeader.class);
					if (!jsonHeader.getHeader().getSucceed()) {
						showToast(jsonHeader.getHeader().getErrMsg());
						return;
					}else {
						try {
							encPwd = EncRSA.EncPass(etxtPwd.getEditContent());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The key is the MD5 of the new password, and the saved value is that
						// password AES-encrypted under it. Both are written over whatever those
						// preference keys held.
						String aesKey = Md5.encode(etxtPwd.getEditContent());
						String aesPwd = AESUtils.encrypt(aesKey, etxtPwd.getEditContent());
						
						PreferenceUtils.saveParam("l_a_p", aesKey);
						PreferenceUtils.saveParam("l_p_new", aesPwd);
						Intent i = new Intent(mContext, SetupActivity.class);
						// CLEAR_TOP brings an existing SetupActivity to the front and finishes the
						// activities above it in the task, which includes the password-change
						// steps if they sit there.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						showToast("修改密码成功");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getString(R.string.exception_getdata));
				}

			}

		}, ApiUtil.my_update_pwd_url);
	}

}
