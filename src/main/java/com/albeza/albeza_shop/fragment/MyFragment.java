/*
 * Builds the merchant account tab and routes its rows to other screens. Most rows are gated by a
 * merchant-status check. Names and row visibility come from user data stored in preferences. Each
 * resume re-fetches the balance, the credit-card warning flag and the bonus amount over the
 * network. A local broadcast receiver, registered in initView and unregistered in onDestroy,
 * updates the sign button, the message red dot and the profit balance while the tab is alive. The
 * apply-device and settle-card rows both call reqAddress first; it caches address data and then
 * opens ApplyDeviceActivity or chains to reqAccInfo, which opens ServerSettleActivity.
 */
package com.albeza.albeza_shop.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.ApplyDeviceActivity;
import com.albeza.albeza_shop.activity.ClerkManageActivity;
import com.albeza.albeza_shop.activity.CollectionServeActivity;
import com.albeza.albeza_shop.activity.MessageActivity;
import com.albeza.albeza_shop.activity.MoreActivity;
import com.albeza.albeza_shop.activity.MyCardActivity;
import com.albeza.albeza_shop.activity.ProfitMoneyActivity;
import com.albeza.albeza_shop.activity.RecordActivity;
import com.albeza.albeza_shop.activity.ServerSettleActivity;
import com.albeza.albeza_shop.activity.SetupActivity;
import com.albeza.albeza_shop.activity.SuperRebateActivity;
import com.albeza.albeza_shop.activity.WalletActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.NewCityinfo;
import com.albeza.albeza_shop.model.ServerPhotoInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.sign.SignDialogUtil;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.NetUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.ProfitUtil;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.view.HorizontalItemView;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener{
	private TitleBar title_bar;
	private HorizontalItemView hv_receiveNote, hv_receiveService, hv_clerk, hv_merchantNews, hv_helpCenter,
			hv_set, hv_device,hv_more,hv_refundAlert,hv_superRebate;
	private HorizontalItemView hv_balance,money_sy;
	/**
	 * Set only by a successful reqBalance response; while it is empty, tapping the balance row
	 * shows an error toast instead of opening the wallet.
	 */
	private String balance;
	private View balanceView;
	private TextView tv_phone,tv_my_name,tv_balance;
	private int bpid;
	private Button btn_sign;
	/**
	 * Filled by reqAccInfo and passed on to ServerSettleActivity as a Serializable extra.
	 */
	private List<ServerPhotoInfo.BodyBean.ItemPrayerBean> listPrayerBean;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_my_super2;
	}

	@Override
	protected void initView() {
		// The receiver field is initialised when the fragment is constructed, so it already exists
		// here; it listens for three actions: sign success, the message tag broadcast and a profit
		// update.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cn.albeza.sign.succ");
		filter.addAction(MessageActivity.class.getName());
		filter.addAction("com.cn.albeza.profit");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
		//头部tatleBar
		title_bar = getViewById(R.id.title_bar);
		tv_phone=getViewById(R.id.tv_my_phone);
		//账号名称
		tv_my_name=getViewById(R.id.tv_my_name);
		// The merchant name is read once from the stored user data; unlike the phone, it is not
		// refreshed in onResume.
		tv_my_name.setText(UserData.getUserDataInSP().getMerchantName());

		//商户余额
		hv_balance = getViewById(R.id.hv_balance);
		//收款记录
		hv_receiveNote = getViewById(R.id.hv_receive_note);
		//收益余额
		money_sy = getViewById(R.id.money_sy);
		//收款服务
		hv_receiveService = getViewById(R.id.hv_receive_serve);
		//商户消息
		hv_merchantNews = getViewById(R.id.hv_merchant_news);
		//帮助中心
		hv_helpCenter = getViewById(R.id.hv_help_center);
		//设置
		hv_set = getViewById(R.id.hv_set);
		//更多
		hv_more = getViewById(R.id.hv_more);
		//申请设备
		hv_device = getViewById(R.id.hv_apply_devices);
		//超级返现奖
		hv_superRebate = getViewById(R.id.hv_super_rebate);
		//签到按钮
		btn_sign = getViewById(R.id.btn_sign);

		hv_refundAlert = getViewById(R.id.hv_refund_alert);
		hv_refundAlert.showAlertIv(true);
		// 头部电话
		tv_phone.setText(CardTools.hidePhoneNumWithStar(UserData.getUserDataInSP().getPhone()));
		// Leaves the alert icon hidden until getWarnCreditCard, called from onResume, sets it from
		// the server flag.
		hv_refundAlert.showAlertIv(false);

		//是否显示申请设备
		if(TextUtils.isEmpty(UserData.getUserDataInSP().getRecommendedSource())){
			// Only the visibility changes; the click handler for this id is still attached in
			// eventOnClick.
			hv_device.setVisibility(View.GONE);
		}
		//是否显示商户消息小红点
		int lastTotalElements = PreferenceUtils.getIntParam("key_totalelenments_last"+UserData.getUserDataInSP().getPhone());
		int totalElements = PreferenceUtils.getIntParam("key_totalelenments"+UserData.getUserDataInSP().getPhone());
		// Example: last stored 12, current 10 gives the red-dot icon; equal counts give the plain
		// icon.
		if (lastTotalElements > totalElements){
			hv_merchantNews.setLeftIcon(mContext.getResources().getDrawable(R.drawable.message_img_redpoint));
		} else {
			hv_merchantNews.setLeftIcon(mContext.getResources().getDrawable(R.drawable.message_img));
		}
		// Shows the static ProfitUtil.balance formatted with MathUtil.twoNumber and the yuan
		// suffix; the profit broadcast repeats this later.
		money_sy.setRightText(MathUtil.twoNumber(ProfitUtil.balance) + "元");
	}

	/**
	 * 是否需要展示签到按钮
	 */
	private void isShowSignBtn() {
		// Sign button and rebate row appear only when the stored flag is exactly "1"; any other
		// value, including null, hides both.
		if ("1".equals(UserData.getUserDataInSP().getShowSuperRebate())) {
			// A remaining count of zero means today's sign-in is used up, so the button is
			// disabled and relabelled; any other value keeps it enabled.
			if (SignDialogUtil.remaining == 0) {
				btn_sign.setEnabled(false);
				btn_sign.setText(getString(R.string.signed_in));
			} else {
				btn_sign.setEnabled(true);
				btn_sign.setText(getString(R.string.sign));
			}
			btn_sign.setVisibility(View.VISIBLE);
			hv_superRebate.setVisibility(View.VISIBLE);
			// Uses the cached bonus string that getBonusCount saves, defaulting to "0.00" before
			// the first successful fetch.
			hv_superRebate.setRightText(MathUtil.twoNumber(
					PreferenceUtils.getStringParam("key_bonuscount", "0.00")) + "元");
		} else {
			btn_sign.setVisibility(View.GONE);
			hv_superRebate.setVisibility(View.GONE);
		}


	}

	@Override
	protected void eventOnClick() {
		hv_balance.setOnClickListener(this);
		hv_receiveNote.setOnClickListener(this);
		money_sy.setOnClickListener(this);
		hv_receiveService.setOnClickListener(this);
		btn_sign.setOnClickListener(this);
		hv_superRebate.setOnClickListener(this);
		// These four rows are wired by view id rather than through fields.
		setViewOnclickListener(R.id.hv_clerk_manage, this);
		setViewOnclickListener(R.id.hv_apply_devices, this);
		setViewOnclickListener(R.id.hv_refund_alert, this);
		setViewOnclickListener(R.id.hv_settle_card, this);
		hv_merchantNews.setOnClickListener(this);
		hv_helpCenter.setOnClickListener(this);
		hv_set.setOnClickListener(this);
		hv_more.setOnClickListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onClick(View v) {

		// Every case except help center, settings and more runs only when isStatusNormal returns
		// true, which otherwise shows a dialog.
		switch (v.getId()) {
			case R.id.hv_receive_note://收款记录
				if(isStatusNormal()) {
					goActivity(RecordActivity.class);
				}
				break;
			case R.id.hv_receive_serve://收款服务
				if(isStatusNormal()) {
					goActivity(CollectionServeActivity.class);
				}
				break;
			case R.id.hv_clerk_manage://员工管理
				if(isStatusNormal()) {
					goActivity(ClerkManageActivity.class);
				}
				break;
			case R.id.hv_apply_devices://申请设备
				if(isStatusNormal()) {
					// Address data is fetched and cached before ApplyDeviceActivity opens; the
					// flag string tells reqAddress which screen follows.
					reqAddress("hv_apply_devices");//获取地址
				}
				break;
			case R.id.hv_refund_alert://信用卡提醒
				if(isStatusNormal()) {
					goActivity(MyCardActivity.class);
				}
				break;
			case R.id.hv_merchant_news://商户消息
				if(isStatusNormal()) {
					goActivity(MessageActivity.class);
				}
				break;
			case R.id.hv_help_center://帮助中心
				// Assigns the inherited bundle field and passes the help URL and a title to the
				// web view screen.
				bundle=new Bundle();
				bundle.putString("url",ApiUtil.help_center_url);
				bundle.putString("title",getString(R.string.help_center));
				goActivity(WebViewActivity.class,bundle);
				break;
			case R.id.hv_set://设置
				goActivity(SetupActivity.class);
				break;
			case R.id.hv_more://更多
				goActivity(MoreActivity.class);
				break;
			case R.id.btn_sign://签到
				if(isStatusNormal()) {
					SignDialogUtil.getInstance().sign(mContext);
				}
				break;
			case R.id.hv_balance://商户余额
				if(isStatusNormal()) {
					if(!TextUtils.isEmpty(balance)){
						// A local bundle shadows the inherited field; it carries the last fetched
						// balance string to the wallet.
						Bundle bundle=new Bundle();
						bundle.putString("money_sum",balance);
						goActivity(WalletActivity.class,bundle);
					}else{
						showToast(getString(R.string.exception_getdata));
					}
				}
				break;
			case R.id.money_sy://收益余额
				if(isStatusNormal()) {
					goActivity(ProfitMoneyActivity.class);
				}
				break;
			case R.id.hv_super_rebate://超级返现奖
				if(isStatusNormal()) {
					goActivity(SuperRebateActivity.class);
				}
				break;
			case R.id.hv_settle_card:
				if(isStatusNormal()){
					// Same address fetch as apply-device, but the non-device flag makes reqAddress
					// continue to reqAccInfo.
					reqAddress("hv_settle_card");
				}
			default:
				break;
		}
	}

	/**
	 * 接受消息提示小红点和收益余额更新的广播
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread through LocalBroadcastManager, so it can update views
			// directly.
			String action = intent.getAction();
			// Sign-in success updates the sign button from the new remaining count.
			if("com.cn.albeza.sign.succ".equals(action)) {
				isShowSignBtn();
			}else if(MessageActivity.class.getName().equals(action)) {
				LogUtils.d("接受到消息通知的广播="+intent.getStringExtra("tag"));
				// Only the tags "red" and "no_red" change the icon; any other tag, or none, is
				// only logged.
				if("red".equals(intent.getStringExtra("tag"))) {
					hv_merchantNews.setLeftIcon(mContext.getResources().getDrawable(R.drawable.message_img_redpoint));
				}else if("no_red".equals(intent.getStringExtra("tag"))) {
					hv_merchantNews.setLeftIcon(mContext.getResources().getDrawable(R.drawable.message_img));
				}
			} else if("com.cn.albeza.profit".equals(action)) {
				// Reads ProfitUtil.balance when the broadcast arrives, so the sender must update
				// that static value before sending.
				money_sy.setRightText(MathUtil.twoNumber(ProfitUtil.balance) + "元");
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView; without it the receiver would keep a reference
		// to the destroyed fragment.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
	}

	/**
	 * 获取商户余额
	 */
	private void reqBalance() {
		// Fixed account query values are added to the common parameters; only the merchant number
		// varies per user.
		Map<String, String> params = ApiUtil.getParams();
		params.put("userId", UserData.getUserDataInSP().getMerchantNo());
		params.put("accountType", "M");
		params.put("selectType", "2");
		params.put("accountNo", "");
		params.put("accountOwner", "000001");
		params.put("cardNo", "");
		params.put("subjectNo", "224101001");
		params.put("currencyNo", "1");

		OkHttpClientManager.postAsyn(ApiUtil.account_balance_url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				LogUtils.d("reqBalance : onResponse = " + response);
				dismissProgressDialog();
				try {
					Gson gson = new Gson();
					JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
					// The balance is taken only when the header reports success; a missing body or
					// balance field throws, is caught and logged, and leaves the previous balance
					// unchanged.
					if (jsonHeader.getHeader().getSucceed()) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject jsonBody = jsonObject.getJSONObject("body");
							balance = jsonBody.getString("balance");
							if (!TextUtils.isEmpty(balance)) {
								// An empty balance string leaves the row text as it was.
								hv_balance.setRightText(balance + "元");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.d("reqBalance() " + getString(R.string.exception_getdata));
				}
			}
		}, ApiUtil.account_balance_url);
	}


	//获取信用卡 提醒
	public void getWarnCreditCard() {
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		OkHttpClientManager.postAsyn(ApiUtil.get_warn_credit_card, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					JsonHeader header = gson.fromJson(response, JsonHeader.class);
					if(!header.getHeader().getSucceed()) {
						showToast(header.getHeader().getErrMsg());
					}else{
						// Here the body is a bare boolean rather than an object; true shows the
						// alert icon on the credit-card row.
						boolean showPoint = new JSONObject(response).getBoolean("body");
						hv_refundAlert.showAlertIv(showPoint);
						LogUtils.d("showPoint : getWarn = " + showPoint);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.d("getWarnCreditCard() "+getString(R.string.exception_getdata));
				}
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the stored phone on every resume and masks it with
		// CardTools.hidePhoneNumWithStar.
		tv_phone.setText(CardTools.hidePhoneNumWithStar(UserData.getUserDataInSP().getPhone()));
		isShowSignBtn();
		// The three requests need a merchant number; before real-name completion it is empty and
		// no calls are made.
		if (!TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
			reqBalance();
			getWarnCreditCard();//信用卡提醒
			getBonusCount();//超级返现奖
		}
	}

	/**
	 * 判断商户状态是否合法
	 */
	private boolean isStatusNormal() {
		// Only status "4" passes. Example: status "1" with a merchant number shows the exam dialog
		// and returns false; an empty merchant number shows the real-name dialog instead.
		boolean isNormal = false;
		if (!"4".equals(UserData.getUserDataInSP().getMerStatus())) {
			if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
				// 未完成实名认证
				AllUtils.showDialog(getActivity());
			} else {
				//未审核、审核中
				AllUtils.showExamDialog(mContext, UserData.getUserDataInSP().getMerStatus());
			}
		} else {
			isNormal = true;
		}
		return isNormal;
	}

	/**
	 * 查询是否有返现金额
	 */
	private void getBonusCount() {
		Map<String, String> params = ApiUtil.getParams();
		params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
		OkHttpClientManager.postAsyn(ApiUtil.get_bonusCount_url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				try {
					JsonHeader header = gson.fromJson(response, JsonHeader.class);
					if (header.getHeader().getSucceed()) {
						JSONObject jsonObject = new JSONObject(response);
						JSONObject jsonBody = jsonObject.getJSONObject("body");
						// Example: money 12.5 is formatted by MathUtil.twoNumber, cached under
						// key_bonuscount for isShowSignBtn, and shown in the rebate row.
						double money = jsonBody.getDouble("money");
						String moneyStr = MathUtil.twoNumber(money);
						PreferenceUtils.saveParam("key_bonuscount", moneyStr);
						hv_superRebate.setRightText(moneyStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.d("getBonusCount() "+getString(R.string.exception_getdata));
				}
			}
		});
	}


	/**
	 * 获取服务门店信息
	 */
	private void reqAccInfo() {
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo",UserData.getUserDataInSP().getMerchantNo());
		OkHttpClientManager.postAsyn(ApiUtil.merAccInfo_url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// The progress dialog opened by reqAddress stays up through this request and is
				// closed in both callbacks.
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				LogUtils.d("reqServerDetail : onResponse = " + response);
				dismissProgressDialog();
				try {
					Gson gson = new Gson();
					ServerPhotoInfo merInfo =gson.fromJson(response, ServerPhotoInfo.class);
					// A failed header shows the server's message and does not navigate.
					if(!merInfo.getHeader().isSucceed()){
						showToast(merInfo.getHeader().getErrMsg());
					}else{
						listPrayerBean=merInfo.getBody().getItemPrayer();
						// A null list closes the dialog without navigating or showing a toast.
						if(listPrayerBean != null){
							bundle = new Bundle();
							// The list is cast to Serializable for the bundle; the receiving
							// screen also gets the "tag" and "showRight" marker extras.
							bundle.putSerializable("account", (Serializable) listPrayerBean);
							bundle.putString("tag", "success");
							bundle.putString("showRight", "showRight");
							goActivity(ServerSettleActivity.class,bundle);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getString(R.string.exception_getdata));
				}
			}
		}, ApiUtil.merAccInfo_url);
	}
	//获取省市区
	private void reqAddress(final String flag) {
		// Shown here and dismissed on every exit path, including after the chained reqAccInfo
		// call.
		showProgressDialog();
		NetUtil.getInstance().getAddressHttp(ApiUtil.getParams(), new NetUtil.NetCallback<String>() {
			@Override
			public void onError(String error, Exception e) {
				dismissProgressDialog();
				showToast(getString(R.string.address_get_error));
			}

			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					NewCityinfo newCityinfo = gson.fromJson(response,NewCityinfo.class);
					if (newCityinfo.getHeader().isSucceed()) {
						// The city, province and full address data are cached in preferences under
						// three keys for the screens opened next.
						PreferenceUtils.saveParam("add_ci_ty", newCityinfo.getBody().getCity());
						PreferenceUtils.saveParam("add_province", newCityinfo.getBody().getProvinces());
						PreferenceUtils.saveParam("add_all", newCityinfo.getBody().getAll());
					// The apply-device flag opens ApplyDeviceActivity; any other flag, such as
					// "hv_settle_card", keeps the dialog up and calls reqAccInfo.
					if (TextUtils.equals(flag,"hv_apply_devices")){//成功以后回到指定界面
						dismissProgressDialog();
						goActivity(ApplyDeviceActivity.class);
					}else {
						reqAccInfo();//查询是否有服务门店
					}
					}else {
						dismissProgressDialog();
						showToast(newCityinfo.getHeader().getErrMsg());
					}
				} catch (Exception e) {
					// Parse errors, including a null body, close the dialog and show the address
					// error.
					e.printStackTrace();
					dismissProgressDialog();
					showToast(getString(R.string.address_get_error));
				}
			}
		});
	}

}
