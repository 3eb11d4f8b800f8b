/*
 * Lists the merchant's withdrawal records page by page from the withdrawals record endpoint, in a
 * list that supports both pull-down refresh and pull-up load-more. txRecordApi sends the current
 * pageNum plus the status and date filter, and its callbacks share pageNum and nextPage with
 * onMyRefresh and onLoadMore. Page 0 replaces the list and later pages append to it. The filter
 * screen hands back status and a date range through onActivityResult, and a refresh clears them
 * again.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.TXRecordAdapter;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.TXInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.BaseCons;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商户提现—记录界面
 */
public class MerTXRecordActivity extends ABBaseRefreshActivity<TXInfo> {
    /**
     * Page index sent as "pageNum". Refresh and a new filter reset it to 0, load-more adds
     * one, and a failed load-more takes it back.
     */
    private int pageNum = 0;
    /**
     * Filter dates sent as beginTime and endTime; they stay empty until the filter screen returns
     * RESULT_OK, and a refresh empties them again.
     */
    private String beginTime = "";
    private String endTime = "";
    private String status = "";
    /**
     * nextPage value from the last successful response; "0" makes onLoadMore stop, and the initial
     * empty string lets the first load-more go through.
     */
    private String nextPage = "";

    @Override
    protected void initView() {
        super.initView();
        titleBar.setShowRight(View.GONE);
        titleBar.setRightText(mContext.getResources().getString(R.string.filter));
    }

    @Override
    protected void eventOnClick() {
        super.eventOnClick();
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {//筛选
                Intent intent = new Intent(mContext, MerAndTradeQuery.class);
                intent.putExtra("tag", "withdrawals");
                // onActivityResult checks only resultCode, not RESULTCODE_RECORDDATE. Any RESULT_OK returned to this
                // screen is treated as a filter result.
                startActivityForResult(intent, BaseCons.RESULTCODE_RECORDDATE);
            }
        });
        // BOTH enables pull-down refresh and pull-up load-more on the same list.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        // Initial fetch, sent with page 0 and all filters empty.
        txRecordApi();
    }

    @Override
    public ABBaseAdapter<TXInfo> getListAdapter() {
        return new TXRecordAdapter(mContext, 1);
    }

    @Override
    public String getTitleString() {
        return getString(R.string.tixian_record);
    }

    @Override
    public void onMyRefresh() {
        pageNum = 0;
        beginTime = "";
        endTime = "";
        status = "";
        // The list is emptied before the request, so the old rows disappear while the new first
        // page loads.
        listAdapter.removeAll();
        txRecordApi();
        // This runs without waiting for the asynchronous reply; both callbacks call
        // checkoutRefreshIsOver again when the reply arrives.
        checkoutRefreshIsOver();
    }

    @Override
    public void onLoadMore() {
        // The server reports "0" when no further page exists, so no request is sent and the load
        // gesture is ended here.
        if ("0".equals(nextPage)) {
            showToast(mContext.getResources().getString(R.string.last_page_tips));
            checkoutRefreshIsOver();
        } else {
            pageNum++;
            txRecordApi();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            listAdapter.removeAll();
            status = data.getStringExtra("level");
            // The start and end values from the filter screen are both converted with
            // TimeUtil.longToYMDStr before being sent.
            beginTime = TimeUtil.longToYMDStr(data.getStringExtra("startDate"));
            endTime = TimeUtil.longToYMDStr(data.getStringExtra("endDate"));
            // Resetting to 0 makes the reply replace the list, which was just emptied.
            pageNum = 0;
            txRecordApi();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private void txRecordApi() {
        // The progress dialog is dismissed in both callbacks.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("status", status);
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        params.put("pageNum", "" + pageNum);
        OkHttpClientManager.postAsyn(ApiUtil.super_withdrawals_record, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                checkoutRefreshIsOver();
                // A failed next page is asked for again on the next load-more.
                if (pageNum > 0) pageNum--;
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                checkoutRefreshIsOver();
                LogUtils.d("txRecordApi : response = " + response);
                try {
                    Gson gson = new Gson();
                    JsonHeader json = gson.fromJson(response, JsonHeader.class);
                    // A reply the server marks as failed shows its message and rolls a load-more
                    // back by one page.
                    if (!json.getHeader().getSucceed()) {
                        showToast(json.getHeader().getErrMsg());
                        if (pageNum > 0) pageNum--;
                    } else {
                        JSONObject body = new JSONObject(response).getJSONObject("body");
                        // A missing body, nextPage or cashDetail field throws, and the catch below
                        // shows the generic data error toast.
                        nextPage = body.getString("nextPage");
                        Type type = new TypeToken<List<TXInfo>>() {
                        }.getType();
                        List<TXInfo> cashDetail = gson.fromJson(body.getJSONArray("cashDetail").toString(), type);
                        // The first page (index 0) replaces the list contents; every later page appends to it.
                        if (pageNum == 0) {
                            listAdapter.setList(cashDetail);
                        } else {
                            listAdapter.addAll(cashDetail);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        });
    }
}
