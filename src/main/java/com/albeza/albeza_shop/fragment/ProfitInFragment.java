/*
 * Shows a paged list of incoming ("IN") profit records for the signed-in merchant and opens a
 * detail screen for a tapped row. eventOnClick wires the swipe layout and the list, then fetches
 * page 1. The pull-up load gesture advances currPage and the refresh gesture resets it to 1; both
 * end in selectSettleRecord. Its response callback replaces or appends adapter rows, sets lastPage
 * from the server's page count, stops the swipe indicator and toggles the empty view. currPage and
 * lastPage are the paging state that the gesture handlers read and the callback writes.
 */
package com.albeza.albeza_shop.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.ProfitInInfoActivity;
import com.albeza.albeza_shop.adapter.ProfitInAdapter;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.MerchantProfit;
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
 * Acts as its own refresh, load and item-click listener, so eventOnClick registers this object for
 * all three.
 */
public class ProfitInFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {
	LinearLayout ll_empty;// 空视图
	protected SwipeRefreshLayout mSwipeLayout;
	protected ListView listView;
	protected ProfitInAdapter listAdapter;
	/**
	 * One-based page number sent as pageNum; when it is 1 the adapter's rows are replaced rather
	 * than appended to.
	 */
	private int currPage = 1;
	/**
	 * Written only by a successful response; while true, onLoadMore sends no request.
	 */
	boolean lastPage = false;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_profitin;
	}

	@Override
	protected void initView() {
		ll_empty = getViewById(R.id.ll_empty);
		mSwipeLayout = getViewById(R.id.id_swipe_ly);
		listView = getViewById(R.id.listView);
		listAdapter = new ProfitInAdapter(mContext);
		listView.setAdapter(listAdapter);
	}

	@Override
	protected void eventOnClick() {
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		mSwipeLayout.setColor(android.R.color.holo_blue_bright,android.R.color.holo_green_light,
				android.R.color.holo_orange_light,android.R.color.holo_red_light);
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
		mSwipeLayout.setLoadNoFull(false);// 上拉加载不可滑动

		listView.setOnItemClickListener(this);
		selectSettleRecord();
	}

	/**
	 * Example: with lastPage false and currPage 2, a load asks for page 3. With lastPage true it
	 * only shows the toast and stops the load indicator so it does not keep spinning.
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
		// Refresh is checked first, so at most one indicator is cleared per call.
		if (mSwipeLayout.isRefreshing()) {// 刷新
			mSwipeLayout.setRefreshing(false);
		} else if (mSwipeLayout.isLoading()) {// 加载更多
			mSwipeLayout.setLoading(false);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is the MerchantProfit the adapter holds; it is passed whole under the "tag" key,
		// which the detail activity must read with the same key.
		MerchantProfit merchantProfit = (MerchantProfit) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("tag", merchantProfit);
		goActivity(ProfitInInfoActivity.class, bundle);
	}

	/**
	 * 查询分润
	 */
	private void selectSettleRecord() {
		showProgressDialog();
		// Sends the merchant number from stored user data, the direction "IN", and the page as a
		// decimal string, e.g. "2".
		Map<String, String> params = ApiUtil.getParams();
		params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
		params.put("operType", "IN");
		params.put("pageNum", currPage+ "");
		// The URL is also passed as the request key, which onDestroy uses to cancel it.
		OkHttpClientManager.postAsyn(ApiUtil.cloudPayProfitDetail, params,new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				checkoutRefreshIsOver();
				dismissProgressDialog();
				// A failed next page is asked for again on the next load.
				if (currPage > 1) currPage -= 1;
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onResponse(String response) {
				checkoutRefreshIsOver();
				LogUtils.d("onResponse = " + response);
				dismissProgressDialog();
				try {
					Gson gson = new Gson();
					JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
					// If the header did not succeed, the server message is shown and the method
					// returns before the empty-view check, so the list stays as it was.
					if (jsonHeader.getHeader().getSucceed()) {
						JSONObject jsonObject = new JSONObject(response).getJSONObject("body");
						//反序列化得到列表
						String profitsJson = jsonObject.getJSONArray("MerchantProfit").toString();
						Type type = new TypeToken<ArrayList<MerchantProfit>>(){}.getType();
						ArrayList<MerchantProfit> datas =gson.fromJson(profitsJson, type);
						// Page 1 replaces the rows so a refresh drops stale data; later pages are
						// appended.
						if(currPage == 1){
							listAdapter.setList(datas);
						}else{
							listAdapter.addAll(datas);
						}

						// "object" holds the total page count. Example: 3 pages with currPage 3
						// sets lastPage, so the next load is refused; with currPage 2 it stays
						// false.
						int pageCount = jsonObject.getInt("object");
						if (pageCount <= currPage){
							lastPage = true;
						}else{
							lastPage = false;
						}
					}else{
						showToast(jsonHeader.getHeader().getErrMsg());
						if (currPage > 1) currPage -= 1;
						return;
					}
				} catch (Exception e) {
					// A parse failure keeps the current rows and falls through to the empty-view
					// check below.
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
		// ProfitOutFragment's requests use this same key.
		OkHttpClientManager.cancel(ApiUtil.cloudPayProfitDetail);
	}

}
