/*
 * Shows the merchant's paged give-away coupon records, which the server returns split into
 * effective and invalid lists, and opens a detail screen for a tapped row. eventOnClick registers
 * the listeners, requests page 1 and sets the empty-view text and icon. The load and refresh
 * gestures move currPage and call selectCollectionRecord again. The response callback reads
 * body.total_page into lastPage, builds GiveMoney rows from both arrays field by field and passes
 * them to RebateAdapter. The empty view then follows the adapter's row count on every outcome
 * except a failed header.
 */
package com.albeza.albeza_shop.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.RebateInfoActivity;
import com.albeza.albeza_shop.adapter.RebateAdapter;
import com.albeza.albeza_shop.model.GiveMoney;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 赠送记录
 */
public class RebateFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {



	LinearLayout ll_empty;//空视图
	TextView tv_empty_text;//空视图文字
	ImageView iv_empty_icon;//空视图图标
	protected SwipeRefreshLayout mSwipeLayout;
	protected ListView listView;
	/**
	 * Holds the rows; each GiveMoney carries an itemType of 0 (effective) or 1 (invalid).
	 */
	private RebateAdapter rebateAdapter;
	/**
	 * One-based page sent as "page"; 1 makes the callback clear the adapter before adding.
	 */
	private int currPage = 1;
	/**
	 * Written only by a successful response; while true, onLoadMore sends no request.
	 */
	boolean lastPage = false;


	@Override
	protected int getLayoutId() {
		return R.layout.refresh_fragment_listview;
	}



	@Override
	protected void initView() {
		// The adapter is built before the views are looked up and is attached to the list once the
		// list is found.
		rebateAdapter = new RebateAdapter(mContext);
		mSwipeLayout = getViewById(R.id.id_swipe_ly);
		ll_empty = getViewById(R.id.ll_empty);
		tv_empty_text = getViewById(R.id.tv_empty_text);
		iv_empty_icon = getViewById(R.id.iv_empty_icon);

		listView = getViewById(R.id.listView);
		listView.setAdapter(rebateAdapter);
	}

	@Override
	protected void eventOnClick() {
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		mSwipeLayout.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
		mSwipeLayout.setLoadNoFull(false);//上拉加载不可滑动
		listView.setOnItemClickListener(this);
		selectCollectionRecord();

		// The empty layout is a generic one, so this screen sets its own wording and icon.
		tv_empty_text.setText("您还没有赠送记录，可以参加活动获得");
		iv_empty_icon.setImageResource(R.mipmap.icon_norecord_bg);
	}

	/**
	 * Example: total_page 4 and currPage 4 give lastPage true, so the next pull-up only shows the
	 * toast and clears the load indicator; at currPage 3 it fetches page 4.
	 */
	public void onLoadMore() {
		if (lastPage){//是否是最后一页
			showToast("已获取全部记录");
			checkoutRefreshIsOver();
		}else {
			currPage += 1;
			selectCollectionRecord();
		}
	}

	/**
	 * 刷新
	 */
	public void onMyRefresh() {
		// The callback clears the adapter for page 1 before adding the new rows.
		currPage = 1;
		selectCollectionRecord();
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		// The tapped GiveMoney is passed under "tag"; RebateInfoActivity must read that key.
		GiveMoney giveMoney = (GiveMoney) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("tag", giveMoney);
		goActivity(RebateInfoActivity.class, bundle);
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels by the rebate URL key.
		OkHttpClientManager.cancel(ApiUtil.get_rebate_url);
	}

	@Override
	public void onLoad() {
		onLoadMore();
	}

	@Override
	public void onRefresh() {
		onMyRefresh();
	}

	/**
	 * 判断刷新和加载是否结束
	 */
	public void checkoutRefreshIsOver() {
		// Refresh is checked before load, so one call clears at most one indicator.
		if (mSwipeLayout.isRefreshing()) {//刷新
			mSwipeLayout.setRefreshing(false);
		}else if (mSwipeLayout.isLoading()){//加载更多
			mSwipeLayout.setLoading(false);
		}
	}

	/**
	 * 领取返现券记录
	 */
	private void selectCollectionRecord() {

		// The parameter names here are mer_no and page, not the names the profit screens send.
		Map<String, String> params = ApiUtil.getParams();
		params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
		params.put("page", String.valueOf(currPage));

		showProgressDialog();
		OkHttpClientManager.postAsyn(ApiUtil.get_rebate_url, params, new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						checkoutRefreshIsOver();
						dismissProgressDialog();
						showToast(getString(R.string.network_err));
						// A failed next page is asked for again on the next load.
						if (currPage > 1) currPage -= 1;
						// On a network error the empty view follows the current row count, so
						// pages already shown stay visible.
						if (rebateAdapter.getCount() == 0) {
							ll_empty.setVisibility(View.VISIBLE);
						} else {
							ll_empty.setVisibility(View.GONE);
						}
					}

					@Override
					public void onResponse(String response) {
						dismissProgressDialog();
						checkoutRefreshIsOver();
						try {
							Gson gson = new Gson();
							JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
							//先判断头部是否成功
							if (!jsonHeader.getHeader().getSucceed()) {
								showToast(jsonHeader.getHeader().getErrMsg());
								if (currPage > 1) currPage -= 1;
							} else {
								JSONObject jo = new JSONObject(response);
								JSONObject jsonObject = jo.getJSONObject("body");
								// getInt throws if total_page is missing, which sends control to
								// the catch below.
								int total_page = jsonObject.getInt("total_page");
								if (total_page <= currPage) {
									lastPage = true;
								} else {
									lastPage = false;
								}
								// The clear happens before the arrays are read, so if reading page
								// 1 fails partway, the list ends empty and the catch shows the
								// empty view.
								if (currPage == 1) {
									rebateAdapter.clearALL();
								}

								// Effective and invalid rows are kept in separate lists until both
								// are handed to the adapter.
								List<GiveMoney> ef_list = new ArrayList<GiveMoney>();
								List<GiveMoney> in_list = new ArrayList<GiveMoney>();

								JSONArray effective = jsonObject.getJSONArray("effective");//有效
								JSONArray invalid = jsonObject.getJSONArray("invalid");//无效

								//有效
								for (int i = 0; i < effective.length(); i++) {
									JSONObject eff = effective.getJSONObject(i);
									GiveMoney giveMoney = new GiveMoney();
									// itemType 0 is the value the adapter receives for effective
									// rows.
									giveMoney.setItemType(0);//表示有效
									giveMoney.setCid(eff.getInt("cid"));
									giveMoney.setBalance(eff.getDouble("balance"));
									giveMoney.setCancel_verification_code(eff.getString("cancel_verification_code"));
									giveMoney.setCoupon_code(eff.getString("coupon_code"));
									giveMoney.setCoupon_name(eff.getString("coupon_name"));
									giveMoney.setCreate_time(eff.getString("create_time"));
									giveMoney.setEnd_time(eff.getString("end_time"));
									giveMoney.setStart_time(eff.getString("start_time"));
									giveMoney.setRem(eff.getDouble("rem"));
									giveMoney.setFace_value(eff.getDouble("face_value"));
									ef_list.add(giveMoney);
								}
								//失效
								for (int j = 0; j < invalid.length(); j++) {
									JSONObject inv = invalid.getJSONObject(j);
									GiveMoney giveMoney = new GiveMoney();
									// itemType 1 marks rows from the invalid array.
									giveMoney.setItemType(1);//表示无效
									giveMoney.setCid(inv.getInt("cid"));
									giveMoney.setBalance(inv.getDouble("balance"));
									giveMoney.setCancel_verification_code(inv.getString("cancel_verification_code"));
									giveMoney.setCoupon_code(inv.getString("coupon_code"));
									giveMoney.setCoupon_name(inv.getString("coupon_name"));
									giveMoney.setEnd_time(inv.getString("end_time"));
									giveMoney.setStart_time(inv.getString("start_time"));
									giveMoney.setRem(inv.getDouble("rem"));
									giveMoney.setCreate_time(inv.getString("create_time"));
									giveMoney.setFace_value(inv.getDouble("face_value"));
									in_list.add(giveMoney);
								}
								// Effective rows are added before invalid ones, and setAllList is
								// called once after both.
								rebateAdapter.addEf_List(ef_list);
								rebateAdapter.addIn_List(in_list);
								rebateAdapter.setAllList();

								//根据数据数量控制空视图显示
								if (rebateAdapter.getCount() == 0) {
									ll_empty.setVisibility(View.VISIBLE);
								} else {
									ll_empty.setVisibility(View.GONE);
								}
							}



						} catch (Exception e) {
							// Also covers a malformed body: rows already loaded stay unless page 1
							// had already cleared them.
							checkoutRefreshIsOver();
							e.printStackTrace();
							if (rebateAdapter.getCount() == 0) {
								ll_empty.setVisibility(View.VISIBLE);
							} else {
								ll_empty.setVisibility(View.GONE);
							}
						}




					}
				}
		);
	}

}
