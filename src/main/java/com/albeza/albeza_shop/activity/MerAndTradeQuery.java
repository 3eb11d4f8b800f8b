/*
 * Provides a filter screen that collects a phone number, a date range, a level and a status, then
 * returns them to the caller as a RESULT_OK intent. The "tag" extra picks one of four layouts:
 * withdrawals, my_merchant, profit, or a default. The radio-group listener stores codes in level
 * and status, and checkDate turns the date text into milliseconds before confirm packs everything
 * into the result. Clear resets both the fields and the stored codes.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.utils.DateUtils;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.shop_library.utils.ABRegUtil;

/**
 * 商户查询界面
 * 
 *
 */
public class MerAndTradeQuery extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	private TextView backTv,endTv,startTv,labelTv,titleTV;
	private EditText phoneEt;
	private RadioGroup levelRgp, statusRgp;
	private Button clearBtn,confirmBtn;
	private View statusLayout;
	/**
	 * An empty string means no filter; onCheckedChanged fills in the codes, and clear sets them
	 * back to "".
	 */
	private String level = "", status = "";// 商户等级，商户状态
	// 用来区分“我的商户”的查询和“其他”的查询
	private String flag;
	/**
	 * Millisecond values filled in by checkDate, or 0 when the matching date field is empty.
	 */
	private long longStartTime,longEndTime;
	private RadioButton level1Rbtn,level2Rbtn,level3Rbtn,level4Rbtn;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_merchant_trade_query;
	}

	@Override
	protected void initView() {
		backTv = (TextView) getViewById(R.id.tv_back);
		phoneEt = (EditText) getViewById(R.id.et_query_phone);
		startTv = (TextView) getViewById(R.id.tv_start_time);
		endTv = (TextView) getViewById(R.id.tv_end_time);
		labelTv = (TextView) getViewById(R.id.tv_level_label);
		titleTV = (TextView) getViewById(R.id.tv_title);
		levelRgp = (RadioGroup) getViewById(R.id.rgp_merchant_level);
		statusRgp = (RadioGroup) getViewById(R.id.rgp_merchant_status);
		statusLayout = getViewById(R.id.layout_status);
		clearBtn = (Button) getViewById(R.id.btn_clear_all);
		confirmBtn = (Button) getViewById(R.id.btn_confirm);
		level1Rbtn=(RadioButton) getViewById(R.id.rbtn_level1);
		level2Rbtn=(RadioButton) getViewById(R.id.rbtn_level2);
		level3Rbtn=(RadioButton) getViewById(R.id.rbtn_level3);
		level4Rbtn=(RadioButton) getViewById(R.id.rbtn_level4);

		// A null or unrecognised tag falls through to the last branch, which matches the
		// my_merchant layout.
		flag = getIntent().getStringExtra("tag");
		// 判断是那个查询，做相应的界面处理
		if("withdrawals".equals(flag)){
			// For withdrawals, the first three level buttons are restyled as withdrawal-status
			// choices, the fourth is hidden, and the phone field is dropped.
			level1Rbtn.setBackgroundResource(R.drawable.btn_tx_succeed_selector);
			level2Rbtn.setBackgroundResource(R.drawable.btn_cz_selector);
			level3Rbtn.setBackgroundResource(R.drawable.btn_tx_failed_selector);
			level4Rbtn.setVisibility(View.GONE);
			labelTv.setText(mContext.getResources().getString(R.string.withdrawals_status));
			phoneEt.setVisibility(View.GONE);
			titleTV.setVisibility(View.VISIBLE);
		}else if("my_merchant".equals(flag)){
			level4Rbtn.setVisibility(View.GONE);
			statusLayout.setVisibility(View.VISIBLE);
			titleTV.setVisibility(View.GONE);
			phoneEt.setVisibility(View.VISIBLE);
		}else if("profit".equals(flag)){
			// Only the profit layout keeps the fourth level button (the invitePrizes code) and
			// hides the status group.
			statusLayout.setVisibility(View.GONE);
			labelTv.setText(mContext.getResources().getString(R.string.shouyi_level));
			titleTV.setVisibility(View.GONE);
			phoneEt.setVisibility(View.VISIBLE);
		}else{
			level4Rbtn.setVisibility(View.GONE);
			statusLayout.setVisibility(View.VISIBLE);
			titleTV.setVisibility(View.GONE);
			phoneEt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void eventOnClick() {
		backTv.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		levelRgp.setOnCheckedChangeListener(this);
		statusRgp.setOnCheckedChangeListener(this);
		// Pickers write into the start and end labels, and checkDate later parses that text.
		DateUtils.newDateTimePicker(mContext, startTv, 0);
		DateUtils.newDateTimePicker(mContext, endTv, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Dates are checked before the phone number, so a bad range is reported even when the
			// phone is also invalid.
			if(checkDate()){
				Intent i = new Intent();
				// An empty phone skips validation; a filled one must match a pattern that needs a
				// leading 1 followed by at least ten more digits.
				if (!TextUtils.isEmpty(phoneEt.getText().toString())&&!ABRegUtil.matches(phoneEt.getText().toString(), "^[1][0-9]+\\d{9}")) {
					showToast("不是正确的手机号");
					break;
				}else{
					// An empty date is sent as "" rather than "0", so the caller can tell that no
					// date filter was chosen.
					if (TextUtils.isEmpty(startTv.getText().toString())) {
						i.putExtra("startDate", "");
					} else {
						i.putExtra("startDate", longStartTime+"");
					}
					if (TextUtils.isEmpty(endTv.getText().toString())) {
						i.putExtra("endDate", "");
					} else {
						i.putExtra("endDate", longEndTime+"");
					}
					i.putExtra("level", level);
					i.putExtra("status", status);
					i.putExtra("mobilephone", phoneEt.getText().toString());
					this.setResult(RESULT_OK, i);
					finish();
				}
			}else{
				showToast("开始时间不能大于结束时间");
			}
			break;
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_clear_all:
			phoneEt.setText("");
			startTv.setText("");
			endTv.setText("");
			// clearCheck makes each group report checked id -1, which matches no case in
			// onCheckedChanged, so level and status stay "".
			level = status = "";
			levelRgp.clearCheck();
			statusRgp.clearCheck();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(group.getId()){
		case R.id.rgp_merchant_level:
			switch(checkedId){
			case R.id.rbtn_level1:
				level = "1";
				break;
			case R.id.rbtn_level2:
				level = "2";
				break;
			case R.id.rbtn_level3:
				level = "3";
				break;
			case R.id.rbtn_level4:
				level = "invitePrizes";
			default:
				break;
			}
			break;
		case R.id.rgp_merchant_status:
			// Normal maps to CREATE and waiting to CHECK_IN; any other id leaves the previous
			// status in place.
			switch(checkedId){
			case R.id.rbtn_status_normal:
				status = "CREATE";
				break;
			case R.id.rbtn_waitting:
				status = "CHECK_IN";
				break;
			}
			break;
		}
	}

	/**
	 * Each non-empty field is parsed as yyyy-MM-dd into milliseconds and an empty one counts as 0,
	 * and the check passes when start is not after end. An empty start with any end passes (0 is
	 * less than the end), but any start with an empty end fails, because the start is then greater
	 * than 0.
	 */
	private boolean checkDate() {
		String tempStartTime =startTv.getText().toString().trim();
		String tempEndTime = endTv.getText().toString().trim();
		if(TextUtils.isEmpty(tempStartTime)){
			longStartTime = 0;
		}else{
			longStartTime  = TimeUtil.stringToLong(tempStartTime,"yyyy-MM-dd");
		}
		if(TextUtils.isEmpty(tempEndTime)){
			longEndTime = 0;
		}else{
			longEndTime   = TimeUtil.stringToLong(tempEndTime,"yyyy-MM-dd");
		}
		if(longStartTime<=longEndTime){
			return true;
		}else{
			return false;
		}
	}
}
