/*
 * Shows the merchant's deduction records as a paged list that loads more rows when pulled, and
 * opens a detail screen for a tapped record. initView and eventOnClick wire the views and request
 * page 1. The refresh and load callbacks all lead to getUseDetails, which posts the merchant
 * number and currPage and then fills or extends the adapter. currPage and lastPage hold the paging
 * state: each parsed page advances currPage, and reaching the final page sets lastPage, after
 * which a load gesture only shows a toast. Every response or error stops the swipe indicator and
 * decides again whether the empty placeholder is shown.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.UseDetailsAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UseDetails;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeductionRecordAct extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener,
        AdapterView.OnItemClickListener{
    protected SwipeRefreshLayout mSwipeLayout;
    protected ListView listView;
    private UseDetailsAdapter detailsAdapter;
    TitleBar title_bar;
    @Override
    protected int getLayoutId() {
        return R.layout.refresh_fragment_listview2;
    }
    @Override
    protected void initView() {
        detailsAdapter = new UseDetailsAdapter(mContext);
        mSwipeLayout = (SwipeRefreshLayout) getViewById(R.id.id_swipe_ly);
        listView = (ListView) getViewById(R.id.listView);
        // The empty-state views are looked up here, but their text and icon are set only in
        // eventOnClick, after the first request has been started.
        ll_empty = (LinearLayout) getViewById(R.id.ll_empty);
        tv_empty_text = (TextView)getViewById(R.id.tv_empty_text);
        iv_empty_icon = (ImageView)getViewById(R.id.iv_empty_icon);
        title_bar = (TitleBar)getViewById(R.id.title_bar);
        title_bar.setTitleText("抵扣记录");
        listView.setAdapter(detailsAdapter);
    }

    @Override
    protected void eventOnClick() {
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
        mSwipeLayout.setLoadNoFull(false);
        listView.setOnItemClickListener(this);

        // currPage is still 1 here, so the result of this first request replaces the adapter
        // contents instead of appending to them.
        getUseDetails();
        tv_empty_text.setText("您还没有使用记录");
        iv_empty_icon.setImageResource(R.mipmap.icon_norecord_bg);
    }
    LinearLayout ll_empty;
    ImageView iv_empty_icon;
    TextView tv_empty_text;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item at the tapped position is passed whole as a Serializable extra under
        // the key "tag".
        UseDetails useDetails = (UseDetails)parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag",useDetails);
        goActivity(UseDetailsInfoActivity.class,bundle);
    }

    public void onLoadMore() {
        // Once a page has reported total_page at or below the requested page, no more requests are
        // sent, but the loading indicator started by the gesture still has to be stopped here.
        if (lastPage) {
            showToast("已获取全部记录");
            checkoutRefreshIsOver();
        } else {
            getUseDetails();
        }
    }
    public void onMyRefresh() {
        // Going back to page 1 makes the next successful response replace the list instead of
        // appending to it.
        currPage = 1;
        getUseDetails();
    }
    @Override
    public void onRefresh() {
        onMyRefresh();
    }

    @Override
    public void onLoad() {
        onLoadMore();
    }
    private int currPage = 1;
    boolean lastPage = false;
    /**
     * Builds the request from ApiUtil's common parameters plus the stored merchant number and
     * currPage. The fields read with getString or getDouble must be present, because a missing one
     * throws; that drops the whole page into the catch block before the adapter is touched.
     */
    private void getUseDetails(){
        Map<String,String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("page",String.valueOf(currPage));
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_usedetails_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                checkoutRefreshIsOver();
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
                // On a network error the list keeps the rows it already had, and the placeholder
                // appears only when nothing has been loaded yet.
                if (detailsAdapter.getCount()==0){
                    ll_empty.setVisibility(View.VISIBLE);
                }
                else {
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
                    // Gson reads only the header for the success flag, and the body is then read
                    // with org.json from the same response string.
                    if(!header.getHeader().getSucceed()){
                        showToast(header.getHeader().getErrMsg());
                    }
                    else {
                        List<UseDetails> all_list = new ArrayList<>();
                        JSONObject object = new JSONObject(response).getJSONObject("body");
                        int total_page = object.getInt("total_page");
                        // Example: with total_page 3, the requests for pages 1 and 2 leave
                        // lastPage false; the request for page 3 sets it, and currPage then
                        // becomes 4.
                        if (total_page<=currPage){
                            lastPage = true;
                        }
                        JSONArray details = object.getJSONArray("details");
                        for(int i=0;i<details.length();i++){
                            JSONObject jsonObject = details.getJSONObject(i);
                            UseDetails useDetails = new UseDetails();
                            useDetails.setCouponNo(jsonObject.getString("couponNo"));// 优惠券编号
                            useDetails.setCancelVerificationType(jsonObject.getString("cancelVerificationType"));  // 类型
                            useDetails.setUsedbalance(jsonObject.getDouble("usedbalance")); // 冲销金额
                            useDetails.setUsedTime(jsonObject.getString("usedTime"));  // 使用时间
                            useDetails.setTid(jsonObject.getString("tid"));
                            // type is optional in each record and stays unset when it is absent,
                            // while the other keys are required.
                            if (jsonObject.has("type")){
                                useDetails.setType(jsonObject.getString("type"));//抵扣
                            }
                            all_list.add(useDetails);
                        }
                        // Page 1 replaces the adapter list, which is how a refresh discards the
                        // older rows; later pages are appended to it.
                        if (currPage==1){
                            detailsAdapter.setList(all_list);
                        }
                        else {
                            detailsAdapter.addAll(all_list);
                        }
                        if (detailsAdapter.getCount()==0){
                            ll_empty.setVisibility(View.VISIBLE);
                        }
                        else {
                            ll_empty.setVisibility(View.GONE);
                        }
                        // Advancing only here, after the adapter has been updated, makes the next
                        // load gesture request the following page.
                        currPage++;
                    }
                } catch (Exception e) {
                    // When parsing fails, currPage is not advanced and lastPage is taken back, so the
                    // same page is requested again next time.
                    lastPage = false;
                    checkoutRefreshIsOver();
                    e.printStackTrace();
                    if (detailsAdapter.getCount()==0){
                        ll_empty.setVisibility(View.VISIBLE);
                    }
                    else {
                        ll_empty.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    /**
     * 结束下拉刷新或者上拉加载
     */
    public void checkoutRefreshIsOver() {
        //Stopping the refresh if it was enabled previously
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        //Stopping the loading if it was enabled previously
        } else if (mSwipeLayout.isLoading()) {
            // Because of the else-if, one call clears at most one of the two indicators, and
            // refreshing is checked first.
            mSwipeLayout.setLoading(false);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base class has been torn down, any request still filed under the details URL
        // is cancelled.
        OkHttpClientManager.cancel(ApiUtil.get_usedetails_url);
    }
}
