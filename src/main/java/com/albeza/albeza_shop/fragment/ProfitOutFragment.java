/*
 * Shows a paged list of outgoing ("OUT") profit records for the signed-in merchant and opens a
 * detail screen for a tapped row. eventOnClick registers the listeners and loads page 1. The load
 * gesture moves to the next page unless lastPage is set, and the refresh gesture goes back to page
 * 1; both call selectSettleRecord. Its callback fills the adapter, recomputes lastPage from the
 * body's page count and shows the empty view when the adapter has no rows.
 */
package com.albeza.albeza_shop.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.ProfitOutInfoActivity;
import com.albeza.albeza_shop.adapter.ProfitOutAdapter;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.MerchantOutProfit;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as refresh, load and item-click listener in eventOnClick.
 */
public class ProfitOutFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {
	LinearLayout ll_empty;// 空视图
	protected SwipeRefreshLayout mSwipeLayout;
	protected ListView listView;
	protected ProfitOutAdapter listAdapter;
	/**
	 * One-based page sent as pageNum; page 1 makes the callback replace the adapter's rows.
	 */
	private int currPage = 1;
	/**
	 * Only a successful response changes this; when it is true, a load gesture ends without a
	 * request.
	 */
	boolean lastPage = false;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_profitout;
	}

	@Override
	protected void initView() {
		ll_empty = getViewById(R.id.ll_empty);
		mSwipeLayout = getViewById(R.id.id_swipe_ly);
		listView = getViewById(R.id.listView);
		listAdapter = new ProfitOutAdapter(mContext);
		listView.setAdapter(listAdapter);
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
		mSwipeLayout.setLoadNoFull(false);// 上拉加载不可滑动
		listView.setOnItemClickListener(this);
		selectSettleRecord();
	}

	/**
	 * Example: with lastPage true the user gets the toast and the load indicator is cleared;
	 * otherwise currPage goes from, say, 1 to 2 and page 2 is fetched.
	 */
	public void onLoadMore() {
		if (lastPage) {// 是否是最后一页
			showToast("暂无数据");
			checkoutRefreshIsOver();
		} else {
			currPage += 1;
			selectSettleRecord();
		}
	}

	/**
	 * 刷新
	 */
	public void onMyRefresh() {
		currPage = 1;
		selectSettleRecord();
	}

	/**
	 * 判断刷新和加载是否结束
	 */
	public void checkoutRefreshIsOver() {
		// Refresh is tested before load, so one call clears only one indicator.
		if (mSwipeLayout.isRefreshing()) {// 刷新
			mSwipeLayout.setRefreshing(false);
		} else if (mSwipeLayout.isLoading()) {// 加载更多
			mSwipeLayout.setLoading(false);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped MerchantOutProfit is passed under the "tag" key; ProfitOutInfoActivity must
		// read that key.
		MerchantOutProfit merchantOutProfit = (MerchantOutProfit) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("tag", merchantOutProfit);
		goActivity(ProfitOutInfoActivity.class, bundle);
	}

	/**
	 * 查询分润
	 */
	private void selectSettleRecord() {
		showProgressDialog();
		Map<String, String> params = ApiUtil.getParams();
		// Same endpoint as the incoming list; only operType "OUT" selects the outgoing records.
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("operType", "OUT");
		params.put("pageNum", currPage+ "");
		// The trailing URL argument is the key onDestroy cancels by.
		OkHttpClientManager.postAsyn(ApiUtil.cloudPayProfitDetail, params,new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				checkoutRefreshIsOver();
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				LogUtils.d("onResponse = " + response);
				checkoutRefreshIsOver();
				dismissProgressDialog();
				try {
					Gson gson = new Gson();
					JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
					// A failed header shows the server message and returns early, skipping the
					// empty-view update.
					if (jsonHeader.getHeader().getSucceed()) {
						JSONObject jsonObject = new JSONObject(response).getJSONObject("body");
						//反序列化得到列表
						String profitsJson = jsonObject.getJSONArray("MerchantProfit").toString();
						// The array is still named "MerchantProfit" in the body but is read as
						// MerchantOutProfit items.
						Type type = new TypeToken<ArrayList<MerchantOutProfit>>(){}.getType();
						ArrayList<MerchantOutProfit> datas =gson.fromJson(profitsJson, type);
						// Page 1 replaces the rows; any later page is appended.
						if(currPage == 1){
							listAdapter.setList(datas);
						}else{
							listAdapter.addAll(datas);
						}
						// "object" is the total page count. Example: 5 pages at currPage 5 gives
						// lastPage true, at currPage 4 false.
						int pageCount = jsonObject.getInt("object");
						if (pageCount <= currPage){
							lastPage = true;
						}else{
							lastPage = false;
						}
					}else{
						showToast(jsonHeader.getHeader().getErrMsg());
						return;
					}
				} catch (Exception e) {
					// On a parse error the existing rows stay and the code below still runs.
					checkoutRefreshIsOver();
					e.printStackTrace();
				}
				// 判断下适配器的数据数量控制显示和隐藏
				if (listAdapter.getCount() == 0) {
					ll_empty.setVisibility(View.VISIBLE);
					mSwipeLayout.setVisibility(View.GONE);
				} else {
					ll_empty.setVisibility(View.GONE);
					mSwipeLayout.setVisibility(View.VISIBLE);
				}

			}
		}, ApiUtil.cloudPayProfitDetail);
	}


	@Override
	public void onLoad() {
		onLoadMore();
	}

	@Override
	public void onRefresh() {
		onMyRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This key is shared with ProfitInFragment's requests.
		OkHttpClientManager.cancel(ApiUtil.cloudPayProfitDetail);
	}

}
