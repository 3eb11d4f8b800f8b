/*
 * Shows the result of a card trade from values in the inherited bundle: a success or failure icon,
 * the amount, the order number and, for ordinary successful trades, a discount breakdown fetched
 * from the server. The bottom buttons either return to a screen picked by intent_flag or start a
 * new collection. For "receive" that reopens CardActivity with the ZJX values carried over;
 * otherwise shopOrderApi and then billNoApi create a fresh order before OrderActivity opens. The
 * bundle is read in initView and later cleared and refilled in onClick, so any old value still
 * needed must be read before the clear.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.GatherCodeInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ShopOrderModel;
import com.albeza.albeza_shop.model.SwipeTradeModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.ProfitUtil;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABFileUtil;
import com.albeza.shop_library.view.LeftRightText;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 交易结果页面
 * 
 */
public class TradeDetailActivity extends BaseActivity implements
		View.OnClickListener, TitleBar.RightBtnOnClickListener {
	private TitleBar titleBar;
	private TextView tv_cloudPayMsg;
	private TextView tv_failDetail;
	private ImageView iv_status;
	private TextView tv_money, tv_status, tv_explain, tv_deductionMsg,tv_insurance_statusmsg;
	private LeftRightText lrt_orderNo;
	private Button btn_swipeAgain, btn_cancel;
	private LinearLayout llFailDetail ,mLayoutInsurance;
	/**
	 * Copied from the bundle in initView and kept in fields because onClick clears the bundle
	 * before it reuses them.
	 */
	private String receiveFlag, receiveType, settleMent, status, intentFlag,
			amount, sum;
	private ProgressBar progressBar;

	/**
	 * Defaults to "1"; replaced by "pay_source" from the bundle when the swipe-again button is
	 * pressed.
	 */
	private String source = "1";
	private String isHasZjxValue="";
	private SwipeTradeModel.BodyEntity mBody;
	private List<GatherCodeInfo.BodyBean.ZjxladderBean> mZjxladderList;
	/**
	 * Both ZJX flags default to "0", the same fallback getAboutZjxData uses when the bundle lacks
	 * them or reading fails.
	 */
	private String zjxIsShowFlag = "0";
	private String zjxAppCheckFlag = "0";


	@Override
	protected int getLayoutId() {
		return R.layout.activity_trade_detail;
	}

	@Override
	protected void initView() {
		titleBar = (TitleBar) getViewById(R.id.title_bar);
		tv_cloudPayMsg = (TextView) getViewById(R.id.tv_cloudPayMsg);
		lrt_orderNo = (LeftRightText) getViewById(R.id.lrt_order_no);
		llFailDetail = (LinearLayout) getViewById(R.id.ll_fail_detail);
		tv_explain = (TextView) getViewById(R.id.tv_explain);
		tv_failDetail = (TextView) getViewById(R.id.tv_fail_detail);
		tv_deductionMsg = (TextView) getViewById(R.id.tv_deduction_msg);
		btn_swipeAgain = (Button) getViewById(R.id.btn_swipe_again);
		btn_cancel = (Button) getViewById(R.id.btn_cancel);
		iv_status = (ImageView) getViewById(R.id.iv_trade_status);
		tv_money = (TextView) getViewById(R.id.tv_trade_money);
		tv_status = (TextView) getViewById(R.id.tv_trade_status);
		progressBar = (ProgressBar) getViewById(R.id.progressBar_tradeDetails);
		tv_insurance_statusmsg = (TextView) getViewById(R.id.tv_insurance_statusmsg);
		mLayoutInsurance = (LinearLayout) getViewById(R.id.layout_insurance_creating);

		// The same "orderId" is sent later by getTradeDiscount as orderNo.
		lrt_orderNo.setRightText(bundle.getString("orderId"));
		receiveFlag = bundle.getString("receive_flag");
		intentFlag = bundle.getString("intent_flag");
		sum = bundle.getString("sum");
		amount = bundle.getString("amount");
		receiveType = bundle.getString("receiveType");
		settleMent = bundle.getString("settleMent");
		status = bundle.getString("trade_status");
		tv_money.setText("¥ " + MathUtil.twoNumber(amount));
		// Only the exact text "success" counts as success; null or any other value takes the
		// failure branch.
		if ("success".equals(status)) {
			titleBar.setShowRight(View.VISIBLE);
			iv_status.setBackgroundResource(R.drawable.trade_success);
			tv_money.setVisibility(View.VISIBLE);
			tv_status.setText(getString(R.string.trade_success));
			tv_status.setTextColor(getResColor(R.color.gray_text_color_3));
			// Recharge and encourage-gold flows skip the discount request and hide the detail
			// block entirely.
			if (TextUtils.equals("flag_recharge_returns", intentFlag)
					|| TextUtils.equals("flag_encourage_gold_returns", intentFlag)) {
				llFailDetail.setVisibility(View.GONE);
			} else {
				tv_explain.setText(getString(R.string.trade_discount));
				getTradeDiscount();
			}
			onlyShowConfirmBtn();
		} else {
			// On failure only these two flows lose the swipe-again button; an ordinary failed
			// trade keeps both buttons.
			if (TextUtils.equals("flag_recharge_returns", intentFlag)
					|| TextUtils.equals("flag_encourage_gold_returns", intentFlag)) {
				onlyShowConfirmBtn();
			}
			// The right title button leads to SaleTicketActivity, so it is hidden when there is no
			// successful trade.
			titleBar.setShowRight(View.GONE);
			iv_status.setBackgroundResource(R.drawable.trade_fail);
			tv_money.setVisibility(View.VISIBLE);
			tv_status.setText(getString(R.string.trade_failed));
			// On failure the detail block shows the trade message under the fail-detail label
			// instead of discounts.
			tv_explain.setText(getString(R.string.fail_detail));
			tv_failDetail.setText(bundle.getString("trade_msg"));

		}
		// Runs after status is set, since the insurance views are only considered for successful
		// trades.
		setInsuranceMsgView();
		ProfitUtil.profitListApi();
	}

	/**
	 * Hides and disables swipe-again, then restyles the cancel button as the main "complete"
	 * button.
	 */
	private void onlyShowConfirmBtn() {
		btn_swipeAgain.setVisibility(View.GONE);
		btn_swipeAgain.setEnabled(false);
		btn_cancel.setBackgroundResource(R.drawable.next_btn_bg_select);
		btn_cancel.setText(getString(R.string.complete));
		btn_cancel.setTextColor(getResColor(R.color.white));
	}

	@Override
	protected void eventOnClick() {
		btn_cancel.setOnClickListener(this);
		btn_swipeAgain.setOnClickListener(this);
		titleBar.setRightBtnOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_swipe_again:
			// Runs before the clear on the next lines because the image path is built from
			// "signPic" and "signPath" in the bundle.
			deleteSignPic();
			// pay_source and the ZJX values are read now, since the bundle is emptied right after.
			source = bundle.getString("pay_source", "1");
			getAboutZjxData();
			// After this, only values held in fields survive into the new extras.
			bundle.clear();
			if ("receive".equals(receiveFlag)) {// 收款，再次收款，返回到输入金额页面
				Intent intent = new Intent();
				intent.setClass(mContext, CardActivity.class);
				// CLEAR_TOP brings an existing CardActivity forward and drops the screens above
				// it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				bundle.putString("receiveType", receiveType);
				bundle.putString("settleMent", settleMent);
				bundle.putString("intent_flag", intentFlag);
				bundle.putString("frozen_money", amount);
				bundle.putString("pay_source", source);
				bundle.putString("ZJX_IS_SHOUW", zjxIsShowFlag);
				bundle.putString("ZJX_APPCHECK", zjxAppCheckFlag);
				// May be null when the bundle had no ladder or getAboutZjxData fell back after an
				// exception.
				bundle.putSerializable("ZJX_LADDER", (Serializable) mZjxladderList);
				intent.putExtras(bundle);
				startActivity(intent);
				AllUtils.finishActivity();
			} else {// 收银，再次收款，请求网络后回到订单生成页面
				// The cashier branch does not leave this screen until both network calls succeed.
				bundle.putString("receiveType", receiveType);
				bundle.putString("sum", sum);
				bundle.putString("amount", amount);
				shopOrderApi();
			}
			break;
		case R.id.btn_cancel:
			deleteSignPic();
			if (TextUtils.equals("flag_recharge_returns", intentFlag)) { // 充值消费返回
				bundle.clear();
				Intent intent = new Intent(mContext, RechargeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if (TextUtils.equals("flag_encourage_gold_returns", intentFlag)) {
				bundle.clear();
				Intent intent = new Intent(mContext, SuperRebateActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				bundle.clear();
				Intent intent = new Intent(mContext, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			// Finished after starting the target so this result screen is not left on the back
			// stack.
			finish();
			break;
		case R.id.tv_right:
			// Passes the whole bundle, including ticket_info, to the ticket screen.
			goActivity(SaleTicketActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * 再次收款下单接口，成功后生成订单号
	 */
	private void shopOrderApi() {
		// First step of the cashier re-collection: on network error the dialog is dismissed and a
		// toast shown, with no retry.
		showProgressDialog();
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("amount", amount);
		OkHttpClientManager.postAsyn(ApiUtil.shop_order_url, params,
				new OkHttpClientManager.ResultCallback<ShopOrderModel>() {
					@Override
					public void onError(Request request, Exception e) {
						dismissProgressDialog();
						showToast(getString(R.string.network_err));
					}

					@Override
					public void onResponse(ShopOrderModel response) {
						dismissProgressDialog();
						LogUtils.d("TAG", "response = " + response);
						JsonHeader.HeaderEntity header = response.getHeader();
						// A failed server header shows its message and stops the chain before
						// billNoApi.
						if (!header.getSucceed()) {
							showToast(header.getErrMsg());
						} else {
							ShopOrderModel.BodyEntity body = response.getBody();
							bundle.putString("amount", body.getAmount());
							bundle.putString("sum", sum);
							bundle.putString("accountName",
									body.getAccountName());
							bundle.putString("merchantName",
									body.getMerchantNo());
							bundle.putString("orderId", body.getOrderId());
							bundle.putString("mobile", body.getMobile());
							// 生成订单号
							billNoApi();
						}
					}
				});
	}

	/**
	 * Second step: it asks for a bill number using the merchant number and the user's phone.
	 */
	private void billNoApi() {
		showProgressDialog();
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("userName", UserData.getUserDataInSP().getPhone());
		OkHttpClientManager.postAsyn(ApiUtil.bill_no_url, params,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						dismissProgressDialog();
						showToast(getString(R.string.network_err));
					}

					@Override
					public void onResponse(String response) {
						dismissProgressDialog();
						LogUtils.d("TAG", "response = " + response);
						// The header is checked through Gson, then the same text is parsed again
						// with org.json to read the body.
						Gson gson = new Gson();
						JsonHeader header = gson.fromJson(response,
								JsonHeader.class);
						if (!header.getHeader().getSucceed()) {
							showToast(header.getHeader().getErrMsg());
						} else {
							try {

								JSONObject json = new JSONObject(response);
								JSONObject jsonobj = json.getJSONObject("body");
								// The body's orderId is stored as "billno", separate from the
								// "orderId" set in the first step.
								String billNo = jsonobj.getString("orderId");
								bundle.putString("billno", billNo);
								goActivity(OrderActivity.class, bundle);
								finish();
								AllUtils.finishActivity();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 获取交易优惠信息
	 */
	public void getTradeDiscount() {
		// Uses the in-page progress bar rather than the dialog, so the result stays visible while
		// loading.
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("orderNo", bundle.getString("orderId"));
		OkHttpClientManager.postAsyn(ApiUtil.get_trade_discount, params,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						progressBar.setVisibility(View.GONE);
						showToast(getString(R.string.network_err));
					}

					@Override
					public void onResponse(String response) {
						progressBar.setVisibility(View.GONE);
						try {
							JsonHeader header = new Gson().fromJson(response,
									JsonHeader.class);
							// When the header reports failure nothing here changes, and the block
							// keeps the label set in initView.
							if (header.getHeader().getSucceed()) {
								JSONObject json = new JSONObject(response);
								JSONObject jsonobj = json.getJSONObject("body");
								String deductionFee = jsonobj
										.getString("deductionFee");
								String verificationFee = jsonobj
										.getString("verificationFee");
								// deductionMerFee is optional; the "0" default makes the later
								// checks treat it as absent.
								String deductionMerFee = "0";
								if (jsonobj.has("deductionMerFee"))
									deductionMerFee = jsonobj
											.getString("deductionMerFee");
								if(jsonobj.has("cloudPayMsg")){
									String cloudPayMsg = jsonobj.getString("cloudPayMsg");
									tv_cloudPayMsg.setText(cloudPayMsg);
									tv_cloudPayMsg.setVisibility(View.VISIBLE);
								}else{
									tv_cloudPayMsg.setVisibility(View.GONE);
								}
								// settlement_method is required; if it is missing, getString
								// throws and the catch below hides the block.
								String settlementMethod = jsonobj.getString("settlement_method");
								StringBuffer sb = new StringBuffer();
								// Double.valueOf throws on non-numeric text, and that is also
								// caught below.
								if(Double.valueOf(deductionFee) > 0) {
									sb.append(getString(R.string.integral_deduction_fee))
											.append(MathUtil
													.twoNumber(deductionFee));
								}
								// The verification fee is listed only when settlement_method is
								// "0".
								if("0".equals(settlementMethod)
										&& Double.valueOf(verificationFee) > 0) {
									// A newline goes in only if an earlier line was written,
									// detected by its label text. Example: deductionFee "1.5",
									// verificationFee "0", deductionMerFee "2" gives the integral
									// label with 1.5, a newline, then the merchant label with 2.
									if(sb.toString().contains(getString(R.string.integral_deduction_fee))) {
										sb.append("\n");
									}
									sb.append(getString(R.string.encourage_deduction_fee))
											.append(MathUtil
													.twoNumber(verificationFee));
								}
								if(Double.valueOf(deductionMerFee) > 0) {
									if(sb.toString().contains(getString(R.string.integral_deduction_fee)) ||
											sb.toString().contains(getString(R.string.encourage_deduction_fee))) {
										sb.append("\n");
									}
									sb.append(getString(R.string.encourage_deduction_mer_fee))
											.append(MathUtil
													.twoNumber(deductionMerFee));
								}
								// All three amounts zero or below hide the block.
								if(Double.valueOf(deductionFee) <= 0
										&& Double.valueOf(verificationFee) <= 0
										&& Double.valueOf(deductionMerFee) <= 0) {
									llFailDetail.setVisibility(View.GONE);
								}
								// This also covers a positive verificationFee with
								// settlement_method other than "0", which leaves sb empty.
								if (TextUtils.isEmpty(sb.toString())) {
									llFailDetail.setVisibility(View.GONE);
								}
								tv_deductionMsg.setText(sb);
								tv_deductionMsg
										.setTextColor(getResColor(R.color.discount_text_color));
							}
						} catch (Exception e) {
							// Any parse or number error hides the block instead of showing partial
							// text.
							llFailDetail.setVisibility(View.GONE);
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key press is consumed, so the screen can only be left through its buttons;
		// other keys keep default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 删除签名图片
	 */
	private void deleteSignPic() {
		// The path is built on the calling thread before the clear in onClick; a missing key is
		// concatenated as the text "null".
		final String newPath = ABFileUtil.SD_CARD_PATH + bundle.getString("signPic")
				+ bundle.getString("signPath") + ".png";
		// The file is deleted on a background thread so the click does not wait on storage.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ABFileUtil.deleteFile(new File(newPath));
			}
		}).start();

	}


	/**
	 * 获取ZJXFlag保单状态数据
     */
	public String getZjxFlagData(){
		// A missing ticket_info gives a null mBody, and the resulting exception is caught, as is a
		// failed cast; both yield "".
		try {
			mBody = (SwipeTradeModel.BodyEntity)bundle.getSerializable("ticket_info");
			isHasZjxValue = mBody.getBxType();
		} catch (Exception e) {
			isHasZjxValue = "";
		}
		return isHasZjxValue;
	}

	/**
	 * 设置保单状态
	 */
	private void setInsuranceMsgView() {
		// Only a successful trade shows insurance state: "SUCCESS" shows the creating layout,
		// "FAILED" the status message, and any other value neither.
		if("success".equals(status)) {
			if("SUCCESS".equals(getZjxFlagData())) {
				mLayoutInsurance.setVisibility(View.VISIBLE);
			}else if("FAILED".equals(getZjxFlagData())){
				tv_insurance_statusmsg.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * The cast is unchecked; any exception resets all three values to their defaults.
	 */
	private void getAboutZjxData() {
		try {
			zjxIsShowFlag = bundle.getString("ZJX_IS_SHOUW","0");
			zjxAppCheckFlag = bundle.getString("ZJX_APPCHECK", "0");
			mZjxladderList = (List<GatherCodeInfo.BodyBean.ZjxladderBean>) bundle
					.getSerializable("ZJX_LADDER");
		}catch (Exception e) {
			zjxIsShowFlag = "0";
			zjxAppCheckFlag = "0";
			mZjxladderList = null;
		}
	}

}
