/*
 * Shows the merchant's paged list of records fetched from the rebate endpoint, with a swipe layout
 * that loads further pages from the bottom. A pull or load gesture calls onMyRefresh or
 * onLoadMore, which set the shared currPage and call selectCollectionRecord. That method posts the
 * merchant number and page, then parses the reply into "effective" and "invalid" items for
 * RebateAdapter. Both callbacks stop the swipe indicator, dismiss the progress dialog and show the
 * empty-state view only when the adapter holds no rows. Tapping a row opens RebateInfoActivity
 * with that item.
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
import com.albeza.albeza_shop.adapter.RebateAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.GiveMoney;
import com.albeza.albeza_shop.model.JsonHeader;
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

/**
 * 获取赠送记录activity
 */
public class GetRecordAct extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener, AdapterView.OnItemClickListener{
    /**
     * Empty-state container, text and icon; the request callbacks toggle its visibility from the
     * adapter's row count.
     */
    LinearLayout ll_empty;
    TextView tv_empty_text;
    ImageView iv_empty_icon;
    protected ListView listView;
    protected SwipeRefreshLayout mSwipeLayout;
    private RebateAdapter rebateAdapter;
    private TitleBar title_bar;
    /**
     * Page number sent with each request. It starts at 1, onMyRefresh resets it to 1, and
     * onLoadMore raises it by one; a failed next page lowers it again.
     */
    private int currPage = 1 ;
    /**
     * Set when the server's total_page is reached; after that onLoadMore only shows a toast and
     * sends no request.
     */
    boolean lastPage = false;//是否是最后一页标志

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_fragment_listview2;
    }

    @Override
    protected void initView() {
        // The adapter is created before the list view is looked up so it can be attached right
        // away; the response handler fills it in place.
        rebateAdapter = new RebateAdapter(mContext);
        mSwipeLayout = (SwipeRefreshLayout)getViewById(R.id.id_swipe_ly);
        ll_empty = (LinearLayout)getViewById(R.id.ll_empty);
        tv_empty_text = (TextView)getViewById(R.id.tv_empty_text);
        iv_empty_icon = (ImageView)getViewById(R.id.iv_empty_icon);
        listView = (ListView)getViewById(R.id.listView);
        listView.setAdapter(rebateAdapter);
        title_bar = (TitleBar)getViewById(R.id.title_bar);
        title_bar.setTitleText("获取记录");
    }

    @Override
    protected void eventOnClick() {
        // These listeners route the layout's gestures: refresh goes to onMyRefresh and load goes
        // to onLoadMore.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        mSwipeLayout.setColor(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
        mSwipeLayout.setLoadNoFull(false);
        listView.setOnItemClickListener(this);
        // The first request (page 1) is sent once the listeners are set, so the callbacks can stop
        // whichever indicator is active.
        selectCollectionRecord();
        // Text and icon are set once here; only the container's visibility changes afterwards.
        tv_empty_text.setText("您还没有赠送记录，可以参加活动获得");
        iv_empty_icon.setImageResource(R.mipmap.icon_norecord_bg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are GiveMoney objects built in the response handler; the object is handed on under
        // the key "tag".
        GiveMoney giveMoney = (GiveMoney) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag",giveMoney);
        goActivity(RebateInfoActivity.class,bundle);
    }

    @Override
    public void onRefresh() {
        onMyRefresh();
    }

    @Override
    public void onLoad() {
       onLoadMore();
    }

    /**
     * If the last page was already reached, no request will end the load indicator, so it is
     * stopped here. Otherwise the page goes up by one, e.g. 2 to 3, before the request.
     */
    public void onLoadMore(){
        if (lastPage){
            showToast("已获取全部记录");
            checkoutRefreshIsOver();
        }else {
            currPage = currPage+1;
            selectCollectionRecord();
        }

    }
    /**
     * Going back to page 1 makes the response handler clear the adapter, so a refresh replaces the
     * rows instead of appending to them.
     */
    public void onMyRefresh(){
        currPage = 1;
        selectCollectionRecord();

    }


    /**
     * 请求商户获取记录
     */
    private void selectCollectionRecord(){
        // Common parameters from ApiUtil, plus the merchant number from stored user data and the
        // page as text, e.g. "3".
        Map<String,String> params = ApiUtil.getParams();
        params.put("mer_no",UserData.getUserDataInSP().getMerchantNo());
        params.put("page",String.valueOf(currPage));

        // The dialog is dismissed in both onError and onResponse.
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_rebate_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                checkoutRefreshIsOver();
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
                // A failed next page is asked for again on the next load.
                if (currPage > 1) currPage = currPage-1;
                // Rows already loaded stay visible after a failed load; the empty view appears
                // only when nothing has been loaded.
                if (rebateAdapter.getCount()==0){
                    ll_empty.setVisibility(View.VISIBLE);
                }else {
                    ll_empty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                checkoutRefreshIsOver();
                try {
                    Gson gson = new Gson();
                    // The header is checked with Gson first; if it reports failure, the server's
                    // message is shown and the page number steps back, as on a network error.
                    JsonHeader jsonHeader = gson.fromJson(response,JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                        if (currPage > 1) currPage = currPage-1;
                    } else {
                        // Example: total_page 3 with currPage 3 sets lastPage; a total_page of 0
                        // on page 1 sets it too.
                        JSONObject object = new JSONObject(response).getJSONObject("body");
                        int  total_page  = object.getInt("total_page");
                        if (total_page <= currPage){
                            lastPage = true;
                        }
                        // Only the first page clears the adapter; later pages are added to what it
                        // already holds.
                        if (currPage == 1)  rebateAdapter.clearALL();

                        List<GiveMoney> ef_list = new ArrayList<>();
                        List<GiveMoney> in_list = new ArrayList<>();
                        JSONArray effective = object.getJSONArray("effective");
                        JSONArray invalid = object.getJSONArray("invalid");

                        // Valid items get item type 0 and invalid ones type 1. Both read the same
                        // keys, and a missing key throws into the catch block, so that page adds
                        // nothing.
                        for (int i = 0; i < effective.length(); i++) {
                            JSONObject jsonObject = effective.getJSONObject(i);
                            GiveMoney giveMoney = new GiveMoney();
                            giveMoney.setItemType(0);
                            giveMoney.setCid(jsonObject.getInt("cid"));
                            giveMoney.setBalance(jsonObject.getDouble("balance"));
                            giveMoney.setCancel_verification_code(jsonObject.getString("cancel_verification_code"));
                            giveMoney.setCoupon_code(jsonObject.getString("coupon_code"));
                            giveMoney.setCoupon_name(jsonObject.getString("coupon_name"));
                            giveMoney.setCreate_time(jsonObject.getString("create_time"));
                            giveMoney.setEnd_time(jsonObject.getString("end_time"));
                            giveMoney.setStart_time(jsonObject.getString("start_time"));
                            giveMoney.setRem(jsonObject.getDouble("rem"));
                            giveMoney.setFace_value(jsonObject.getDouble("face_value"));
                            ef_list.add(giveMoney);
                        }

                        for (int i=0;i<invalid.length();i++){
                            JSONObject jsonObject = invalid.getJSONObject(i);
                            GiveMoney giveMoney = new GiveMoney();
                            giveMoney.setItemType(1);
                            giveMoney.setCid(jsonObject.getInt("cid"));
                            giveMoney.setBalance(jsonObject.getDouble("balance"));
                            giveMoney.setCancel_verification_code(jsonObject.getString("cancel_verification_code"));
                            giveMoney.setCoupon_code(jsonObject.getString("coupon_code"));
                            giveMoney.setCoupon_name(jsonObject.getString("coupon_name"));
                            giveMoney.setEnd_time(jsonObject.getString("end_time"));
                            giveMoney.setStart_time(jsonObject.getString("start_time"));
                            giveMoney.setRem(jsonObject.getDouble("rem"));
                            giveMoney.setCreate_time(jsonObject.getString("create_time"));
                            giveMoney.setFace_value(jsonObject.getDouble("face_value"));
                            in_list.add(giveMoney);
                        }
                        // Both lists go to the adapter before setAllList. The empty-view check
                        // below then uses the adapter's count after the merge.
                        rebateAdapter.addEf_List(ef_list);
                        rebateAdapter.addIn_List(in_list);
                        rebateAdapter.setAllList();

                        if (rebateAdapter.getCount()==0){
                            ll_empty.setVisibility(View.VISIBLE);
                        }else {
                            ll_empty.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception e) {
                    // Any parse or setter exception ends here. The indicator is stopped again, and
                    // the empty view is judged from what the adapter held before this reply.
                    checkoutRefreshIsOver();
                    e.printStackTrace();
                    if (rebateAdapter.getCount()==0){
                        ll_empty.setVisibility(View.VISIBLE);
                    }else {
                        ll_empty.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 检查刷新状态
     */
    public void checkoutRefreshIsOver() {
        // Only one indicator is cleared per call, and refreshing is checked before loading.
        if (mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(false);
        else if (mSwipeLayout.isLoading())   mSwipeLayout.setLoading(false);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        OkHttpClientManager.cancel(ApiUtil.get_rebate_url);//取消请求
    }
}
