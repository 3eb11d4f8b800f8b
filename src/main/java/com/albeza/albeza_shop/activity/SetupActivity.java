/*
 * Settings screen that shows the app version and sends each settings row to its screen, after
 * checks on UserData such as the merchant number, the pay-password flag and the merchant status.
 * The contact row asks the server for a help phone number when the user has a merchant number, and
 * otherwise uses the built-in number; either way it offers to call that number. Exit asks for
 * confirmation, disconnects the payment device if it is connected, clears user data and the profit
 * cache, broadcasts an exit action to other activities and opens LoginActivity2.
 */
package com.albeza.albeza_shop.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.albeza.box.alipay.CustomApplcation;
import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.ProfitUtil;
import com.albeza.albeza_shop.view.CommomDialog;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.dialog.DialogUtil;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.HorizontalItemView;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 设置
 */
public class SetupActivity extends BaseActivity implements View.OnClickListener {
	private TitleBar titleBar;
	private HorizontalItemView hv_update_version;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setup2;
	}

	@Override
	protected void initView() {
		titleBar = (TitleBar) getViewById(R.id.title_bar);
		hv_update_version = (HorizontalItemView) getViewById(R.id.hv_update_version);

		// 获取版本
        String version = String.format(getString(R.string.version_text),
				ConfigPorperties.getInstance().getVersionName());
        hv_update_version.setRightText(version);
	}

	@Override
	protected void eventOnClick() {
		// Rows are registered through either setViewOnclickListener or getViewById, but all clicks
		// end in the single onClick switch below.
		setViewOnclickListener(R.id.hv_update_phone,this);
		setViewOnclickListener(R.id.hv_update_pwd,this);
		setViewOnclickListener(R.id.hv_update_pay_pwd,this);
		setViewOnclickListener(R.id.hv_reset_pay_pwd,this);
		setViewOnclickListener(R.id.hv_change_settle_card,this);
		getViewById(R.id.hv_feedback).setOnClickListener(this);
		hv_update_version.setOnClickListener(this);
		getViewById(R.id.hv_contact_we).setOnClickListener(this);
		setViewOnclickListener(R.id.btn_exit,this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.hv_feedback:
				goActivity(FeedBackActivity2.class);//反馈
				break;
			case R.id.hv_update_version:
				goActivity(CheckUpdateActivity.class);//版本信息
				break;
			case R.id.hv_contact_we:
				// Without a merchant number, no request is made and the dialog offers the built-in
				// number.
				if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
					showHelpDialog(null);//联系我们，直接跳拨打电话
				} else {
					getHelpApi();
				}
				break;
			case R.id.btn_exit:
				showExitDialog();
				break;
			case R.id.hv_update_pwd:
				goActivity(ChangePass1Activity.class);//变更登录密码（点击直接进到修改密码）
				break;

			case R.id.hv_update_phone:
				// This check reads UserData.getInstance(), while the other rows read
				// getUserDataInSP().
				if (TextUtils.isEmpty(UserData.getInstance().getMerchantNo())) {//变更登录手机号（如不是商户变成商户）
					AllUtils.showDialog(this);
				} else {
					goActivity(ChangePhone1Activity.class);
				}
				break;

			case R.id.hv_update_pay_pwd:

				if (UserData.getUserDataInSP().isPay_pwd()) {//已设置支付密码
					goActivity(ChangePayPwd1Activity.class);//变更支付密码（点击直接进到修改支付密码）
				} else {
					final CustomDialog dialog = new CustomDialog(mContext);
					dialog.setTitles("提示");
					dialog.setMessage("您尚未设置支付密码,请先进行设置");
					dialog.setCancelable(true);
					dialog.setPositiveButton("去设置", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The "title" extra is what separates setting from resetting, since
							// both open SetPayPwd1Activity (compare the reset row below).
							Bundle bundle = new Bundle();
							bundle.putString("title", getString(R.string.set_pay_pwd));
							goActivity(SetPayPwd1Activity.class, bundle);
						}
					});
					// The cancel listener does nothing; the dialog is also cancelable by back.
					dialog.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					dialog.show();
				}
				break;
			case R.id.hv_reset_pay_pwd:

				Bundle extras = new Bundle();
				extras.putString("title", getString(R.string.reset_pay_pwd));
				goActivity(SetPayPwd1Activity.class,extras);//重置支付密码
				break;

			case R.id.hv_change_settle_card:
				if (isStatusNormal()) {
					goActivity(ChangeCardActivity.class);//变更结算卡
				}
				break;

		}
	}
	/**
	 * 判定 商户状态是否正常
	 * @return true:状态正常
	 */
	private boolean isStatusNormal() {
		// Only merchant status "4" counts as normal. Otherwise a user without a merchant number
		// gets the same dialog as the phone row, a merchant gets the exam dialog for the current
		// status, and false is returned.
		boolean result = true;
		if (!"4".equals(UserData.getUserDataInSP().getMerStatus())) {

			if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
				AllUtils.showDialog(this);
			} else {
				AllUtils.showExamDialog(mContext, UserData.getUserDataInSP().getMerStatus());
			}
			result = false;
		}
		return result;
	}
	private void showHelpDialog(String information) {
		final String phone;
		// A null or empty server value falls back to the lib_phone string resource.
		if (!TextUtils.isEmpty(information)) {
			phone = information;
		} else {
			phone = getString(R.string.lib_phone);
		}
		CommomDialog.with(mContext).setTitle("温馨提示").setMessage("是否拨打客服电话:\n" + phone).setOnCommomDialogListener(new CommomDialog.OnCommomDialogListener() {
			@Override
			public void onPositiveClick(View v) {
				// Without CALL_PHONE permission, it opens the app-details settings page for the
				// package named here so the user can grant it, rather than asking for it at run
				// time.
				if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					showToast("请先设置拨打电话权限");
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", "com.albeza.albeza_shop_ypos", null);
					intent.setData(uri);
					startActivity(intent);
				} else {
					//设置意图动作为拨号
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
					//开启系统拨号器
					mContext.startActivity(intent);
				}
			}

			@Override
			public void onNegativeClick(View v) {

			}
		}).show();
	}
	/**
	 * Built on the first exit tap and reused afterwards, so the confirm listener is attached only
	 * once.
	 */
	private CustomDialog exitDialog;

	private void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = DialogUtil.getDoubleCustomDialog(mContext, "温馨提醒", "您确定要退出吗？", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PayMangerUtil payMangerUtil = CustomApplcation.getInstance().getPayMangerUtil();
					// The payment device is disconnected and marked disconnected before the user
					// data is cleared.
					if (payMangerUtil.isDeviceConnected()) {
						LogUtils.d("payManger.isDeviceConnected() 断开设备");
						PayManger payManger = payMangerUtil.getPayManger();
						if (payManger != null) {
							payManger.stopConnectionDevice();
							payManger.setDeviceConnected(false);
						}
					}

					UserData.removeUserInfo();
					ProfitUtil.clear();// 清空缓存数据
					// Receivers registered for this local action are expected to close their
					// screens before the login screen opens.
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.cn.albeza.exit_app"));// 关闭其他所有activity
					Intent intent = new Intent(mContext, LoginActivity2.class);
					// NEW_TASK lets the login screen start as other activities close in response
					// to the broadcast.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			});
		}

		// Repeated taps while the dialog is open do not show it again.
		if (!exitDialog.isShowing()) {
			exitDialog.show();
		}
	}
	private void getHelpApi() {
		showProgressDialog();
		Map<String, String> params = ApiUtil.getParams();
		// Sends the stored phone number; a success response must carry body.Information, and a
		// failure header still shows the dialog with the default number.
		params.put("mobilephone", UserData.getUserDataInSP().getPhone());
		OkHttpClientManager.postAsyn(ApiUtil.get_help_url, params, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				try {
					Gson gson = new Gson();
					JsonHeader header = gson.fromJson(response, JsonHeader.class);
					if (header.getHeader().getSucceed()) {
						String information = new JSONObject(response).getJSONObject("body").getString("Information");
						showHelpDialog(information);
					} else {
						showHelpDialog(null);
					}
				} catch (Exception e) {
					// A parse failure shows only a toast and no call dialog, unlike a failure
					// header.
					showToast(getString(R.string.data_exception));
				}
			}
		});
	}

}
