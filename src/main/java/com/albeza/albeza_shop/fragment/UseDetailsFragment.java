/*
 * Lists a merchant's usage records page by page. Each request posts the merchant number and
 * currPage; page 1 replaces the adapter's list, later pages are appended, and currPage advances
 * after each successful page. Load-more asks for the next page until lastPage is set from the
 * server's total_page, refresh sets currPage back to 1, and tapping a row opens
 * UseDetailsInfoActivity with that record. After every response or error, the empty view is shown
 * exactly when the adapter has no rows.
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
import com.albeza.albeza_shop.activity.UseDetailsInfoActivity;
import com.albeza.albeza_shop.adapter.UseDetailsAdapter;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UseDetails;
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
 * 使用详情
 */
public class UseDetailsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {

    protected ListView listView;
    protected SwipeRefreshLayout mSwipeLayout;
    LinearLayout ll_empty;
    TextView tv_empty_text;
    ImageView iv_empty_icon;
    private UseDetailsAdapter detailsAdapter;
    /**
     * One-based number of the next page to request; it is raised only after a page parses fully.
     */
    private int currPage = 1;
    /**
     * Set once a response reports total_page no greater than the page just requested; with
     * total_page 3, the response for page 3 sets it.
     */
    boolean lastPage = false;

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_fragment_listview;
    }

    @Override
    protected void initView() {
        detailsAdapter = new UseDetailsAdapter(mContext);

        mSwipeLayout = (SwipeRefreshLayout) getViewById(R.id.id_swipe_ly);
        listView = (ListView) getViewById(R.id.listView);
        ll_empty = (LinearLayout) getViewById(R.id.ll_empty);
        tv_empty_text = (TextView) getViewById(R.id.tv_empty_text);
        iv_empty_icon = (ImageView) getViewById(R.id.iv_empty_icon);
        listView.setAdapter(detailsAdapter);
    }

    @Override
    protected void eventOnClick() {
        //下拉刷新，上拉加载更多事件
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);

        mSwipeLayout.setColor( android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);//只允许上拉，
		mSwipeLayout.setLoadNoFull(false);

        listView.setOnItemClickListener(this);
        // The first page is requested here, after the listeners are attached, so its callback can
        // stop the loading indicator.
        getUseDetails();
        tv_empty_text.setText("您还没有使用记录");
        iv_empty_icon.setImageResource(R.mipmap.icon_norecord_bg);
    }

    /**
     * With no more pages, no request is made, so the indicator has to be stopped here or it would
     * keep spinning.
     */
    public void onLoadMore() {
        if (lastPage) {
            //已获取全部记录
            showToast("已获取全部记录");
            checkoutRefreshIsOver();
        } else {
            //获取更多使用记录
            getUseDetails();
        }
    }


    /**
     * Resetting to page 1 makes the response replace the list instead of appending to it.
     */
    public void onMyRefresh() {
        currPage = 1;
        getUseDetails();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's row object is passed whole as the Serializable extra "tag".
        UseDetails useDetails = (UseDetails) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag", useDetails);
        goActivity(UseDetailsInfoActivity.class, bundle);
    }

    //取消请求
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending calls by the list URL so that callbacks do not update views after the
        // fragment is gone.
        OkHttpClientManager.cancel(ApiUtil.get_usedetails_url);
    }

    //刷新接口
    @Override
    public void onLoad() {
        onLoadMore();
    }

    @Override
    public void onRefresh() {
        onMyRefresh();
    }

    //检查刷新
    public void checkoutRefreshIsOver() {
        // Stops only one indicator per call, checking refreshing before loading.
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        } else if (mSwipeLayout.isLoading()) {
            mSwipeLayout.setLoading(false);
        }
    }

    /**
     * 获取使用列表
     */
    private void getUseDetails() {
        // Sends the page number as a string; the response decides between replace and append from
        // currPage.
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("page", String.valueOf(currPage));
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_usedetails_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                checkoutRefreshIsOver();
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
                if (detailsAdapter.getCount() == 0) {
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
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);

                    if (!header.getHeader().getSucceed()) {
                        showToast(header.getHeader().getErrMsg());
                    } else {
                        List<UseDetails> all_list = new ArrayList<UseDetails>();
                        JSONObject data = new JSONObject(response);
                        JSONObject json = data.getJSONObject("body");
                        // getInt throws if total_page is missing; the broad catch below then keeps
                        // the current list and page.
                        int total_page = json.getInt("total_page");
                        if (total_page <= currPage) {
                            lastPage = true;
                        }
                        JSONArray detailArray = json.getJSONArray("details");
                        for (int i = 0; i < detailArray.length(); i++) {
                            JSONObject jo = detailArray.getJSONObject(i);
                            UseDetails details = new UseDetails();
                            details.setCouponNo(jo.getString("couponNo"));
                            details.setCancelVerificationType(jo.getString("cancelVerificationType"));
                            details.setUsedbalance(jo.getDouble("usedbalance"));
                            details.setUsedTime(jo.getString("usedTime"));
                            details.setTid(jo.getString("tid"));
                            // type is optional per record, while every other field is required,
                            // and a missing one aborts the whole page.
                            if (jo.has("type")) {
                                details.setType(jo.getString("type"));
                            }
                            all_list.add(details);
                        }
                        // Page 1 replaces rows, so a refresh drops records from earlier pages;
                        // later pages append.
                        if (currPage == 1) {
                            detailsAdapter.setList(all_list);
                        } else {
                            detailsAdapter.addAll(all_list);
                        }
                        if (detailsAdapter.getCount() == 0) {
                            ll_empty.setVisibility(View.VISIBLE);
                        } else {
                            ll_empty.setVisibility(View.GONE);
                        }
                        // Raised only on success, so a failed header or a parse error leaves
                        // currPage as it was and the next load asks for the same page.
                        currPage++;
                    }
                } catch (Exception e) {
                    // Stopping the indicator again is harmless, since the flags were already
                    // cleared before parsing.
                    checkoutRefreshIsOver();
                    e.printStackTrace();
                    if (detailsAdapter.getCount() == 0) {
                        ll_empty.setVisibility(View.VISIBLE);
                    } else {
                        ll_empty.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

}
