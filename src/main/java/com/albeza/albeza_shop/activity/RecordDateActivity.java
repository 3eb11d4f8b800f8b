/*
 * Runs a filter screen for a record list and returns the chosen filters to its caller. The "tag"
 * extra picks which sections show: 0 shows the transaction filters and 1 shows the arrival-method
 * filters. Each group of option TextViews keeps its choice in the views' selected flag, and
 * getTextViewTag reads it back when the user confirms. The terminal serial comes from a network
 * list shown in SelectOptionActivity under request code 101. Confirm first runs checkDate, which
 * fills longStartTime and longEndTime, then packs everything into the result Intent and finishes.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.PopupItemInfo;
import com.albeza.albeza_shop.model.SelectTerminalInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.DateUtils;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.albeza_shop.view.TextPopupWindow;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class RecordDateActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Payment-type options; the Integer tag of the selected view is sent as "payment_type".
	 */
	private TextView[] tv_payMents;
	/**
	 * Transaction-method options; their tags (1, 3, 2, 5, 4) do not follow array order, so the
	 * index used in onClick and the value sent differ.
	 */
	private TextView[] tv_transMethod;
	private TextView[] tv_jsStatus;
	String initDateTime;
	/**
	 * Arrival-method options, only read when TAG is 1.
	 */
	private TextView[] tv_dzMethod;
	private LinearLayout ll_trans;
	private LinearLayout ll_dz;
	private LinearLayout ll_zjx_filter;
	TextView tv_startTime;
	TextView tv_endTime;
	View layout_ksn_line;
	private LinearLayout layout_ksn_all;
	/**
	 * Screen mode from the "tag" extra: 0 for transactions, 1 for arrivals; any other value
	 * changes no visibility and puts no filter extras on confirm.
	 */
	int TAG;
	/**
	 * Overwritten by the popup item listeners with a "transaction,payout" code pair, or "0" for
	 * all.
	 */
	String type_id = "0";
	/**
	 * Set by checkDate from tv_startTime; 0 when the field is empty.
	 */
	long longStartTime;
	long longEndTime;
	TextView tv_ksnAll;
	/** 全部 */
	private static final String SN_ALL = "全部";
	/** 其他 */
	private static final String SN_ELSE = "其他";

	private CheckBox cb_insurance_yes;
	private CheckBox cb_insurance_no;
	/**
	 * "1" when the yes box is checked, "0" for no, "2" for neither; getIsZjxQueryTypeValue
	 * recomputes it from the boxes.
	 */
	private String isZjxQueryTypeValue = "2";
	TitleBar titleBar;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_record_date2;
	}

	protected void initView() {
		// Defaults to 0, the transaction mode, when the extra is absent.
		TAG = getIntent().getIntExtra("tag", 0);
		titleBar = getViewById(R.id.title_bar);
		titleBar.setShowRight(View.VISIBLE);
		titleBar.setRightTextView("收起");
        
		ll_trans = getViewById(R.id.ll_trans);
		ll_dz = getViewById(R.id.ll_dz);
		layout_ksn_all = getViewById(R.id.layout_ksn_all);
		layout_ksn_line = getViewById(R.id.layout_ksn_line);
		tv_startTime = getViewById(R.id.tv_start_time);
		tv_endTime = getViewById(R.id.tv_end_time);
		tv_ksnAll = getViewById(R.id.tv_ksn_all);
		cb_insurance_yes = getViewById(R.id.cb_insurance_yes);
		cb_insurance_no = getViewById(R.id.cb_insurance_no);
		ll_zjx_filter = getViewById(R.id.ll_zjx_filter);
		
		// 付款方式
		tv_payMents = new TextView[2];
		// The tags are Integers; getTextViewTag turns them into strings such as "0" by
		// concatenation.
		tv_payMents[0] = getViewById(R.id.tv_t0);
		tv_payMents[0].setTag(0);
		tv_payMents[1] = getViewById(R.id.tv_t1);
		tv_payMents[1].setTag(1);

		// 交易方式
		tv_transMethod = new TextView[5];
		// Example: tapping WeChat calls changeTXStatus with index 1, but the value sent is its
		// tag, 3.
		tv_transMethod[0] = getViewById(R.id.tv_swipe);
		tv_transMethod[0].setTag(1);
		tv_transMethod[1] = getViewById(R.id.tv_wechat);
		tv_transMethod[1].setTag(3);
		tv_transMethod[2] = getViewById(R.id.tv_alipay);
		tv_transMethod[2].setTag(2);
		tv_transMethod[3] = getViewById(R.id.tv_yl_qrcode);
		tv_transMethod[3].setTag(5);
		tv_transMethod[4] = getViewById(R.id.tv_quick);
		tv_transMethod[4].setTag(4);

		// 结算状态
		tv_jsStatus = new TextView[4];
		tv_jsStatus[0] = getViewById(R.id.tv_js_ing);
		tv_jsStatus[0].setTag(2);
		tv_jsStatus[1] = getViewById(R.id.tv_no_js);
		tv_jsStatus[1].setTag(0);
		tv_jsStatus[2] = getViewById(R.id.tv_t1_js);
		tv_jsStatus[2].setTag(4);
		tv_jsStatus[3] = getViewById(R.id.tv_js_succ);
		tv_jsStatus[3].setTag(1);

		// 到账方式
		tv_dzMethod = new TextView[3];
		tv_dzMethod[0] = getViewById(R.id.tv_t0_dz);
		tv_dzMethod[0].setTag(1);
		tv_dzMethod[1] = getViewById(R.id.tv_t1_dz);
		tv_dzMethod[1].setTag(3);
		tv_dzMethod[2] = getViewById(R.id.tv_tx);
		tv_dzMethod[2].setTag(2);

		// Arrival mode also hides the serial row, since "sn" is only sent in transaction mode.
		if(TAG == 0){
			ll_trans.setVisibility(View.VISIBLE);
			ll_dz.setVisibility(View.GONE);
			ll_zjx_filter.setVisibility(View.GONE);
		}else if(TAG == 1){
			ll_trans.setVisibility(View.GONE);
			ll_dz.setVisibility(View.VISIBLE);
			ll_zjx_filter.setVisibility(View.GONE);					
			layout_ksn_all.setVisibility(View.GONE);
		    layout_ksn_line.setVisibility(View.GONE);
		}		
	}

	protected void eventOnClick() {
		titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing this way never calls setResult, so the caller receives the default
				// RESULT_CANCELED.
				finish();
			};
		});
		
		setOnclick(tv_payMents);
		setOnclick(tv_transMethod);
		setOnclick(tv_jsStatus);
		setOnclick(tv_dzMethod);
		tv_ksnAll.setOnClickListener(this);
		setViewOnclickListener(R.id.btn_confirm, this);
		setViewOnclickListener(R.id.btn_clear_all, this);
		
		// checkDate parses the text in these fields with the pattern "yyyy-MM-dd HH:mm".
		DateUtils.newDateTimePicker(mContext, tv_startTime,2); 
		DateUtils.newDateTimePicker(mContext, tv_endTime,2); 
		
		cb_insurance_yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// Checking one box clears the other, so at most one stays checked; unchecking
				// leaves the field unchanged, but confirm recomputes it from the boxes.
				if (isChecked) {
					cb_insurance_no.setChecked(false);
					
					isZjxQueryTypeValue = "1";
				}
			}
		});
		
		cb_insurance_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if (isChecked) {
					cb_insurance_yes.setChecked(false);
					
					isZjxQueryTypeValue = "0";
				}
			}
		});
	}

	private void initDate() {  
        Calendar calendar = Calendar.getInstance();  
        // Calendar.MONTH is zero-based, hence the +1; minutes are not zero-padded, so five past
        // nine reads "9:5".
        initDateTime=calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH)+1)+"月"+calendar.get(Calendar.DAY_OF_MONTH)+"日"+" "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE);
    }  
	
	/**
	 * Builds five entries, each a "transaction,payout" code pair; picking one dismisses the popup
	 * and stores its code in type_id.
	 */
	private void showPayMethodPopup(View v) {
		final List<PopupItemInfo> popupItemInfos = new ArrayList<PopupItemInfo>();
		PopupItemInfo popupItemInfo = new PopupItemInfo();
		popupItemInfo.setName("全部");
		popupItemInfo.setType_id("0");
		popupItemInfos.add(popupItemInfo);

		PopupItemInfo popupItemInfo1 = new PopupItemInfo();
		popupItemInfo1.setType_id("1,0");
		popupItemInfo1.setName("刷卡即时出款");
		popupItemInfos.add(popupItemInfo1);

		PopupItemInfo popupItemInfo2 = new PopupItemInfo();
		popupItemInfo2.setType_id("1,1");
		popupItemInfo2.setName("刷卡普通出款");
		popupItemInfos.add(popupItemInfo2);

		PopupItemInfo popupItemInfo3 = new PopupItemInfo();
		popupItemInfo3.setType_id("3,0");
		popupItemInfo3.setName("微信即时出款");
		popupItemInfos.add(popupItemInfo3);

		PopupItemInfo popupItemInfo4 = new PopupItemInfo();
		popupItemInfo4.setType_id("3,1");
		popupItemInfo4.setName("微信普通出款");
		popupItemInfos.add(popupItemInfo4);

		final TextPopupWindow pop = new TextPopupWindow(mContext, popupItemInfos);
		pop.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pop.dismiss();
				type_id = popupItemInfos.get(position).getType_id();
			}
		});
		pop.showView(v, 1);
	}

	/**
	 * Same pattern with three entries, covering only the instant-payout pairs.
	 */
	private void showSettleMethodPopup(View v) {
		final List<PopupItemInfo> popupItemInfos = new ArrayList<PopupItemInfo>();
		PopupItemInfo popupItemInfo = new PopupItemInfo();
		popupItemInfo.setName("全部");
		popupItemInfo.setType_id("0");
		popupItemInfos.add(popupItemInfo);

		PopupItemInfo popupItemInfo1 = new PopupItemInfo();
		popupItemInfo1.setType_id("1,0");
		popupItemInfo1.setName("刷卡即时出款");
		popupItemInfos.add(popupItemInfo1);

		PopupItemInfo popupItemInfo2 = new PopupItemInfo();
		popupItemInfo2.setType_id("3,0");
		popupItemInfo2.setName("微信即时出款");
		popupItemInfos.add(popupItemInfo2);

		final TextPopupWindow pop = new TextPopupWindow(mContext, popupItemInfos);
		pop.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pop.dismiss();
				type_id = popupItemInfos.get(position).getType_id();
			}
		});
		pop.showView(v, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// checkDate must run first because it writes the long times used below.
			if (checkDate()) {
				Intent intent = new Intent();
				if(TAG == 0){
					// getTextViewTag yields "" when no option in the group is selected.
					intent.putExtra("payment_type", getTextViewTag(tv_payMents));
					intent.putExtra("trans_type", getTextViewTag(tv_transMethod));
					intent.putExtra("payment_status", getTextViewTag(tv_jsStatus));
					intent.putExtra("ZJX_QUERY_FLAG_KEY", getIsZjxQueryTypeValue());
					String tempSn = "";
					// Maps the picker labels to codes: "全部" sends "0", "其他" sends "1", and any
					// other text, a serial, is sent as shown.
					if (TextUtils.equals(tv_ksnAll.getText().toString(), SN_ALL)) {
						tempSn = "0";
					}
					else if (TextUtils.equals(tv_ksnAll.getText().toString(), SN_ELSE)) {
						tempSn = "1";
					}
					else {
						tempSn = tv_ksnAll.getText().toString();
					}
					intent.putExtra("sn", tempSn);
				}else if(TAG == 1){
					intent.putExtra("dz_type", getTextViewTag(tv_dzMethod));
				}				

				// An empty field sends "" rather than the 0 that checkDate stored.
				if (TextUtils.isEmpty(tv_startTime.getText().toString())) {
					intent.putExtra("startDate", "");
				} else {
					intent.putExtra("startDate", longStartTime + "");
				}
				if (TextUtils.isEmpty(tv_endTime.getText().toString())) {
					intent.putExtra("endDate", "");
				} else {
					intent.putExtra("endDate", longEndTime + "");
				}
				setResult(RESULT_OK, intent);
				finish();
			} else {
				showToast("开始时间不能大于结束时间");
			}
			break;
		case R.id.btn_clear_all:
			tv_startTime.setText("");
			tv_endTime.setText("");
			// Index -1 matches no option, so every option in each group is deselected and
			// restyled.
			changeTXStatus(tv_jsStatus, -1);
			changeTXStatus(tv_payMents, -1);
			changeTXStatus(tv_transMethod, -1);
			changeTXStatus(tv_dzMethod, -1);
			ClearCheckBox();
			break;
		// Each case passes the view's position in its array; tapping an already selected option
		// deselects it.
		case R.id.tv_tx:
			changeTXStatus(tv_dzMethod, 2);
			break;
		case R.id.tv_t0:
			changeTXStatus(tv_payMents, 0);
			break;
		case R.id.tv_t1:
			changeTXStatus(tv_payMents, 1);
			break;
		case R.id.tv_swipe:
			changeTXStatus(tv_transMethod, 0);
			break;
		case R.id.tv_wechat:
			changeTXStatus(tv_transMethod, 1);
			break;
		case R.id.tv_alipay:
			changeTXStatus(tv_transMethod, 2);
			break;
		case R.id.tv_yl_qrcode:
			changeTXStatus(tv_transMethod, 3);
			break;
		case R.id.tv_quick:
			changeTXStatus(tv_transMethod, 4);
			break;
		case R.id.tv_js_ing:
			changeTXStatus(tv_jsStatus, 0);
			break;
		case R.id.tv_no_js:
			changeTXStatus(tv_jsStatus, 1);
			break;
		case R.id.tv_t1_js:
			changeTXStatus(tv_jsStatus, 2);
			break;
		case R.id.tv_js_succ:
			changeTXStatus(tv_jsStatus, 3);
			break;
		case R.id.tv_t0_dz: // T0到账
			changeTXStatus(tv_dzMethod, 0);
			break;
		case R.id.tv_t1_dz: // T1到账
			changeTXStatus(tv_dzMethod, 1);
			break;
		case R.id.tv_ksn_all:
			selectSn();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only picker results for request code 101, the code selectSn and intentNull use, are
		// handled; itemId goes into the tag, but confirm reads only the text.
		if (resultCode == RESULT_OK && requestCode == 101 && data != null) {
			String itemName = data.getStringExtra("itemName");
			int itemId = data.getIntExtra("itemId", 0);
			tv_ksnAll.setText(itemName);
			tv_ksnAll.setTag(itemId);
		}
	}

	/**
	 * Besides returning the check, this writes longStartTime and longEndTime as a side effect.
	 * Example: a start at 10:00 and an end at 09:00 on the same day return false.
	 */
	private boolean checkDate() {
		String tempStartTime = tv_startTime.getText().toString().trim();
		String tempEndTime = tv_endTime.getText().toString().trim();
		if (TextUtils.isEmpty(tempStartTime)) {
			longStartTime = 0;
		} else {
			longStartTime = TimeUtil.stringToLong(tempStartTime,
					"yyyy-MM-dd HH:mm");
		}
		if (TextUtils.isEmpty(tempEndTime)) {
			longEndTime = 0;
		} else {
			longEndTime = TimeUtil
					.stringToLong(tempEndTime, "yyyy-MM-dd HH:mm");
		}
		// An empty field counts as 0. An empty end time leaves the range open, so only a start
		// after a picked end time fails this check.
		if (longEndTime != 0 && longStartTime > longEndTime) {
			return false;
		}
		return true;
	}

	/**
	 * Toggles the item at index and deselects all others; -1 deselects all.
	 */
	private void changeTXStatus(TextView[] tv_sels, int index) {
		for (int i = 0; i < tv_sels.length; i++) {
			if (i == index) {
				// Toggles the chosen view so a second tap clears it; the group then has no
				// selection.
				if (tv_sels[i].isSelected()) {
					tv_sels[i].setSelected(false);
					unSetDrawableLeft(tv_sels[i]);
				} else {
					tv_sels[i].setSelected(true);
					setDrawableLeft(tv_sels[i]);
				}
			} else {
				// Every other view is cleared, which keeps at most one selection per group for
				// getTextViewTag.
				tv_sels[i].setSelected(false);
				unSetDrawableLeft(tv_sels[i]);
			}
		}
	}

	/**
	 * Varargs, so each option array can be passed directly.
	 */
	private void setOnclick(TextView... tvs) {
		for (TextView tv : tvs) {
			tv.setOnClickListener(this);
		}
	}

	/**
	 * Marks a selected option with the selector background and white text.
	 */
	private void setDrawableLeft(TextView tv) {
		tv.setBackgroundResource(R.drawable.tx_status_selector2);
		tv.setTextColor(getResources().getColor(R.color.white));
	}

	private void unSetDrawableLeft(TextView tv) {
		tv.setCompoundDrawables(null, null, null, null);
		// The style may set its own text color, so the gray color is applied after it.
		tv.setTextAppearance(mContext, R.style.status_style2);
		tv.setTextColor(getResources().getColor(R.color.gray_text_color_7));
	}

	/**
	 * Returns the tag of the last selected view, or "" if none; changeTXStatus keeps at most one
	 * selected.
	 */
	private String getTextViewTag(TextView... tvs) {
		String tag = "";
		for (TextView tv : tvs) {
			if (tv.isSelected()) {
				tag = tv.getTag() + "";
			}
		}
		return tag;
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the closing slide animation replaces the default
		// transition.
		overridePendingTransition(R.anim.activity_top_in, R.anim.activity_top_out);
	}

	protected String getIsZjxQueryTypeValue() {
		// The no box is checked first; the listeners keep both from being checked together, so the
		// order only matters if that changes.
		if (cb_insurance_no.isChecked()) {
			isZjxQueryTypeValue = "0";
		} else if (cb_insurance_yes.isChecked()) {
			isZjxQueryTypeValue = "1";
		} else {
			isZjxQueryTypeValue = "2";
		}
		return isZjxQueryTypeValue;
	}

	protected void ClearCheckBox() {
		// Each setChecked(false) fires the listeners, but they only act on a check, so the cleared
		// state becomes "2" at the next confirm.
		cb_insurance_yes.setChecked(false);
		cb_insurance_no.setChecked(false);
	}

	//终端查询接口
	private void selectSn() {
		// Starts from the shared base parameters and adds the merchant number from stored user
		// data.
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		showProgressDialog();
		OkHttpClientManager.postAsyn(ApiUtil.selectTerminal_url,params,new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// A network error still opens the picker, with only the "all" option.
				dismissProgressDialog();
				intentNull();
			}

			@Override
			public void onResponse(String response) {
				LogUtils.d("selectCollectionRecord : onResponse = " + response);
				dismissProgressDialog();
				try{
					Gson gson = new Gson();
					SelectTerminalInfo header = gson.fromJson(response, SelectTerminalInfo.class);
					// A successful, non-empty body gets "全部" put first and "其他" put last, the two
					// labels onClick maps to codes. Example: [A, B] becomes [全部, A, B, 其他].
					if (header.getHeader().isSucceed()) {
						Bundle extras = new Bundle();
						ArrayList<String> datas = new ArrayList<String>();
						datas = header.getBody();
						if(datas != null && datas.size() > 0) {
							datas.add(0, "全部");
							datas.add("其他");
							extras.putStringArrayList("text", datas);
							goActivityForResult(SelectOptionActivity.class, extras,
									101);
						}else{
							// An empty or null body, a failed header, a parse exception or a
							// network error all end in intentNull.
							intentNull();
						}
					}else{
						intentNull();
					}

				}catch (Exception e){
					e.printStackTrace();
					intentNull();
				}
			}
		}, ApiUtil.selectTerminal_url);
	}
	/**
	 * Opens the same picker under request code 101 with only "全部", so the user can still finish
	 * the selection.
	 */
	private void intentNull(){
		ArrayList<String> datas = new ArrayList<String>();
		datas.add("全部");
		Bundle extras = new Bundle();
		extras.putStringArrayList("text", datas);
		goActivityForResult(SelectOptionActivity.class, extras, 101);
	}
}
