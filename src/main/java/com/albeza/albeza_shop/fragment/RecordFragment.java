/*
 * Shows a merchant's collection records as a paged, pull-to-load list and opens a detail screen
 * for a tapped transaction. initView builds the list and fires the first page request; pulling to
 * refresh, pulling to load more, and returning from the filter screen all end in
 * selectCollectionRecord. That method posts the filters and currPage, flattens each day in the
 * response into one header row (flag 1) followed by its transaction rows (flag 2), and either
 * replaces or appends the adapter's list. Tapping a transaction row stores its pay and settlement
 * methods in fields, then selectCollectionRecordDetail fetches the order and passes a Bundle to
 * RecordDetailActivity.
 */
package com.albeza.albeza_shop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.RecordDetailActivity;
import com.albeza.albeza_shop.adapter.RecordAdapter;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.RecordDetailInfo;
import com.albeza.albeza_shop.model.RecordInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.BaseCons;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener ,AdapterView.OnItemClickListener {

    /**
     * 适配器
     **/
    protected RecordAdapter listAdapter;
    protected ListView listView;

    /**
     * 下拉刷新控件
     **/
    protected SwipeRefreshLayout mSwipeLayout;

    /**
     * Filter bounds sent as sDate and eDate; null until the filter screen returns a result.
     */
    private String mStrStartTime;
    private String mStrEndTime;

    private LinearLayout ll_empty;
    private TextView allCountTv, purAmountTv; //交易总笔数,交易金额

    private int mPosition = 0;
    /**
     * Filter values copied from the filter screen's result; note that payMethod is sent as
     * settlementMethod and transMethod as payMethod.
     */
    private String payMethod, transMethod, payStatus, sn;

    /**
     * One-based number of the next page to request; it is reset to 1 on refresh and advanced only
     * after a successful, non-empty first page or any successful later page.
     */
    private int currPage = 1;
    private String orderId = "";

    List<RecordInfo> tradeInfos = new ArrayList<RecordInfo>();
    boolean lastPage = false;

    private String encPwd;
    /**
     * trans_date of the last day group parsed, kept across pages so a day split over two pages
     * does not get a second header row.
     */
    private String date="";
    private String isZjxQueryTypeValue="2";

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_fragment_listview;
    }

    @Override
    protected void initView() {
        // Views must be bound here before eventOnClick and the request callbacks touch
        // mSwipeLayout, listView and ll_empty.
        mSwipeLayout = (SwipeRefreshLayout) getViewById(R.id.id_swipe_ly);
        listView = (ListView) getViewById(R.id.listView);
        ll_empty = (LinearLayout) getViewById(R.id.ll_empty);


        listAdapter = new RecordAdapter(mContext);
        listView.setAdapter(listAdapter);

        listView.setDividerHeight(1);
        listView.setDivider(getResources().getDrawable(R.color.gray_text_color_3));

        // Loads page 1 with every filter still null, so the first request carries no date range or
        // method filters.
        selectCollectionRecord();
    }

    @Override
    protected void eventOnClick() {
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        //设置颜色
        mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        //设置模式
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
        // Load-more is triggered from the bottom of the list, so onLoad drives paging while
        // onRefresh restarts from page 1.
        mSwipeLayout.setLoadNoFull(false);

        listView.setOnItemClickListener(this);
    }

    /**
     * If lastPage is set, only a toast is shown and the load indicator is stopped; otherwise the
     * next page is fetched using the current currPage.
     */
    public void onLoadMore() {
        if (lastPage) {
            showToast("暂无数据");
            checkoutRefreshIsOver();
        } else {
            selectCollectionRecord();
        }
    }

    public void onMyRefresh() {
        // Resetting to page 1 makes the response replace the adapter's list instead of appending,
        // and hiding the empty view clears a previous empty state before the new result decides it
        // again.
        currPage = 1;
        ll_empty.setVisibility(View.GONE);
        selectCollectionRecord();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only transaction rows (flag 2) open details; day header rows (flag 1) are ignored.
        RecordInfo recordInfo = (RecordInfo) parent.getItemAtPosition(position);
        if (recordInfo.getFlag() == 2) {
            // These fields are read later inside the detail response callback, so they must be set
            // before the request is sent.
            pressPayMethod = recordInfo.getPay_method();
            pressSettleMethod = recordInfo.getSettlement_method();
            orderId = recordInfo.getId();
            selectCollectionRecordDetail();

        }
    }

    /**
     * Method codes of the last tapped row, used to pick which detail fields are shown and
     * forwarded.
     */
    String pressPayMethod;
    String pressSettleMethod;
    HashMap<String, String> orderInfos;
    List<String> keyData;

    /**
     * Sends the filters plus page number p, then builds rows for the adapter. On a network error,
     * a failed header, or a parse error the empty view is shown only for page 1, so a failed
     * load-more keeps the rows already shown.
     */
    private void selectCollectionRecord() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("payMethod", transMethod);
        params.put("settlementMethod", payMethod);
        params.put("settleSatatus", payStatus);
        params.put("sDate", mStrStartTime);
        params.put("eDate", mStrEndTime);
        params.put("sn", sn);
        params.put("p", "" + currPage);
        // Logs the full parameter map, including merchantNo, as JSON.
        LogUtils.d("params= " + new Gson().toJson(params));

        showProgressDialog();
        // The trailing argument is the tag that onDestroy uses to cancel this request.
        OkHttpClientManager.postAsyn(ApiUtil.collection_record_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                checkoutRefreshIsOver();
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
                if (currPage == 1) {
                    ll_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("selectCollectionRecord : onResponse = " + response);
                dismissProgressDialog();
                // Stops whichever refresh or load indicator started this request before any
                // parsing, so the indicator ends even when the body fails to parse.
                checkoutRefreshIsOver();
                try {
                    Gson gson = new Gson();
                    // Gson only checks the header here; the body is read separately with org.json
                    // below.
                    JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                        if (currPage == 1) {
                            ll_empty.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    List<RecordInfo> recordInfos=new ArrayList<>();
                    JSONObject responseJson=new JSONObject(response);
                    JSONArray jsonArray=responseJson.getJSONArray("body");
                    // Each element of body is one day with its totals and a listCount array of
                    // transactions, flattened into one header row followed by its transaction
                    // rows.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        RecordInfo info=new RecordInfo();
                        info.setFlag(1);
                        info.setTrans_date(jsonObject.getString("trans_date"));
                        try {
                            // A missing t0Money or t1Money makes getString throw, and the row
                            // falls back to "0".
                            info.setT0Money(jsonObject.getString("t0Money"));
                        } catch (Exception e) {
                            info.setT0Money("0");
                        }
                        try {
                            info.setT1Money(jsonObject.getString("t1Money"));
                        } catch (Exception e) {
                            info.setT1Money("0");
                        }
                        // 跨页时同一日期的日期头只显示一次
                        if (i!=0 || currPage == 1 || !date.equals(info.getTrans_date())) {
                            recordInfos.add(info);
                        }
                        // Updated for every day, so after the loop it holds the last day of this
                        // page for the next page's check.
                        date=jsonObject.getString("trans_date");
                        JSONArray listCount=jsonObject.getJSONArray("listCount");
                        for (int j = 0; j < listCount.length(); j++) {
                            RecordInfo recordInfo=new RecordInfo();
                            recordInfo.setFlag(2);
                            recordInfo.setId(listCount.getJSONObject(j).getString("id"));
                            recordInfo.setOrder_no(listCount.getJSONObject(j).getString("order_no"));
                            recordInfo.setTrans_time(listCount.getJSONObject(j).getString("trans_time"));
                            recordInfo.setTrans_amount(listCount.getJSONObject(j).getString("trans_amount"));
                            recordInfo.setPay_method(listCount.getJSONObject(j).getString("pay_method"));
                            recordInfo.setSettlement_method(listCount.getJSONObject(j).getString("settlement_method"));
                            recordInfo.setSettle_status(listCount.getJSONObject(j).getString("settle_status"));
                            recordInfo.setSettle_status_n(listCount.getJSONObject(j).getString("settle_status_n"));
                            try {
                                // isZJX defaults to "0" when absent; remark is set only when
                                // present, so it otherwise keeps RecordInfo's default.
                                recordInfo.setIsZJX(listCount.getJSONObject(j).getString("isZJX"));
                            } catch (Exception e) {
                                recordInfo.setIsZJX("0");
                            }
                            if (listCount.getJSONObject(j).has("remark")){
                                recordInfo.setRemark(listCount.getJSONObject(j).getString("remark"));
                            }
                            recordInfos.add(recordInfo);
                        }
                    }
                    // An empty first page shows the empty view and leaves currPage at 1; an empty
                    // later page still appends nothing and advances currPage.
                    if (currPage == 1 && recordInfos.isEmpty()) {
                        ll_empty.setVisibility(View.VISIBLE);
                    } else {
                        if (currPage == 1) {
                            // Page 1 replaces the list so a refresh or new filter drops old rows;
                            // later pages append. Example: after a successful page 1, currPage
                            // becomes 2 and the next load-more sends p=2.
                            listAdapter.setList(recordInfos);
                        } else {
                            listAdapter.addAll(recordInfos);
                        }
                        currPage++;
                    }


                } catch (Exception e) {
                    checkoutRefreshIsOver();
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                    if (currPage == 1) {
                        ll_empty.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, ApiUtil.collection_record_url);
    }

    /**
     * Fetches one order by the stored orderId and turns it into labelled fields plus fee and
     * acquirer values for RecordDetailActivity.
     */
    private void selectCollectionRecordDetail() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("orderNo", orderId);

        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.collection_record_detail_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                checkoutRefreshIsOver();
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("selectCollectionRecordDetail : onResponse = " + response);
                dismissProgressDialog();
                checkoutRefreshIsOver();
                try {
                    Gson gson = new Gson();
                    JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                        return;
                    }
                    RecordDetailInfo recordDetailInfo = gson.fromJson(response, RecordDetailInfo.class);
                    // These locals shadow the fields of the same names; the fields are not filled
                    // here.
                    HashMap<String, String> orderInfos = new HashMap<>();
                    // keyData records the label order for display, since the HashMap does not keep
                    // insertion order; every label put into orderInfos is also added here.
                    List<String> keyData = new ArrayList<>();
                    orderInfos.put("商户名称", recordDetailInfo.getBody().getMerchant_name());
                    orderInfos.put("商户编号", recordDetailInfo.getBody().getMerchant_no());
                    orderInfos.put("终端编号", recordDetailInfo.getBody().getDevice_sn());
                    keyData.add("商户名称");
                    keyData.add("商户编号");
                    keyData.add("终端编号");
                    // Pay method "1" adds card fields, "2", "3" and "5" add scan fields, "4" adds
                    // bank fields; any other code gets only the shared labels before and after
                    // this block.
                    if ("1".equals(pressPayMethod)) {
                        //刷卡
                        orderInfos.put("银行卡号", CardTools.hideCardNumWithStar(recordDetailInfo.getBody().getAccount_no()));
                        orderInfos.put("发卡机构", recordDetailInfo.getBody().getBank_name());
                        orderInfos.put("收单机构", recordDetailInfo.getBody().getAcq_enname());
                        orderInfos.put("交易类型", recordDetailInfo.getBody().getTrans_type_n());
                        orderInfos.put("交易流水号", recordDetailInfo.getBody().getAcq_serial_no());
                        orderInfos.put("批次号", recordDetailInfo.getBody().getAcq_batch_no());
                        orderInfos.put("参考号", recordDetailInfo.getBody().getAcq_reference_no());
                        orderInfos.put("授权号", recordDetailInfo.getBody().getAcq_auth_no());

                        keyData.add("银行卡号");
                        keyData.add("发卡机构");
                        keyData.add("收单机构");
                        keyData.add("交易类型");
                        keyData.add("交易流水号");
                        keyData.add("批次号");
                        keyData.add("参考号");
                        keyData.add("授权号");
                    } else if ("3".equals(pressPayMethod) || "2".equals(pressPayMethod) || "5".equals(pressPayMethod)) {
                        //扫码
                        orderInfos.put("确认码", recordDetailInfo.getBody().getNonce_str());
                        orderInfos.put("订单号", recordDetailInfo.getBody().getOrder_no());
                        orderInfos.put("订单状态", recordDetailInfo.getBody().getTrans_status_n());

                        keyData.add("确认码");
                        keyData.add("订单号");
                        keyData.add("订单状态");
                    } else if ("4".equals(pressPayMethod)) {
                        //网银
                        orderInfos.put("卡号", CardTools.hideCardNumWithStar(recordDetailInfo.getBody().getAccount_no()));
                        orderInfos.put("订单号", recordDetailInfo.getBody().getOrder_no());
                        orderInfos.put("订单状态", recordDetailInfo.getBody().getTrans_status_n());

                        keyData.add("卡号");
                        keyData.add("订单号");
                        keyData.add("订单状态");
                    }

                    // The transaction time is formatted as yyyy-MM-dd HH:mm, and the settlement
                    // method is shown with a T prefix, so "1" displays as "T1".
                    orderInfos.put("交易时间", TimeUtil.longToString(recordDetailInfo.getBody().getTrans_time(), "yyyy-MM-dd HH:mm"));
                    orderInfos.put("结算方式", "T" + recordDetailInfo.getBody().getSettlement_method());
                    orderInfos.put("结算状态", recordDetailInfo.getBody().getSettle_status_n());
                    orderInfos.put("收款服务", recordDetailInfo.getBody().getBp_name());

                    keyData.add("交易时间");
                    keyData.add("结算方式");
                    keyData.add("结算状态");
                    keyData.add("收款服务");
                    // Keys in this Bundle are what RecordDetailActivity reads, so renaming any of
                    // them here needs the matching change there.
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "交易详情");
                    bundle.putString("pay_method", pressPayMethod);
                    bundle.putString("settlement_method", recordDetailInfo.getBody().getSettlement_method());
                    bundle.putString("status", "");
                    bundle.putString("money", "" + recordDetailInfo.getBody().getTrans_amount());
                    bundle.putSerializable("datas", orderInfos);
                    // The cast is needed because putSerializable takes a Serializable and keyData
                    // is declared as a List; the ArrayList behind it is serializable.
                    bundle.putSerializable("keyDatas", (Serializable) keyData);
                    bundle.putSerializable("sign_img", recordDetailInfo.getBody().getSign_img());
                    // merchant_fee goes through MathUtil.twoNumber, while actual_fee and
                    // deduction_fee are converted with string concatenation as received.
                    bundle.putString("merchant_fee", MathUtil.twoNumber(recordDetailInfo.getBody().getMerchant_fee()));
                    bundle.putString("actual_fee", "" + recordDetailInfo.getBody().getActual_fee());
                    bundle.putString("deduction_fee", "" + recordDetailInfo.getBody().getDeduction_fee());
                    bundle.putString("merchant_price", recordDetailInfo.getBody().getMerchant_price());
                    bundle.putString("deduction_mer_fee", recordDetailInfo.getBody().getDeduction_mer_fee());
                    bundle.putString("mer_actual_fee", recordDetailInfo.getBody().getMer_actual_fee());

                    //收单商户信息
                    bundle.putString("acq_merchant_name", recordDetailInfo.getBody().getAcq_merchant_name());
                    bundle.putString("acq_merchant_no", recordDetailInfo.getBody().getAcq_merchant_no());
                    bundle.putString("acq_terminal_no", recordDetailInfo.getBody().getAcq_terminal_no());

                    bundle.putString("ZJX_ORDER_DETAIL_FLAG", recordDetailInfo.getBody().getIsZJX());
                    bundle.putString("ZJX_ORDER_NO_FLAG", recordDetailInfo.getBody().getOrder_no());
                    bundle.putString("zjxOrder_bxType_Key",recordDetailInfo.getBody().getBx_type());
                    bundle.putString("zjxOrder_nPrmKey",recordDetailInfo.getBody().getN_prm());
                    goActivity(RecordDetailActivity.class, bundle);
                } catch (Exception e) {
                    checkoutRefreshIsOver();
                    showToast(getString(R.string.exception_getdata));
                    e.printStackTrace();
                }
            }
        }, ApiUtil.selectCollectionRecordDetail_url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs the returned startDate, or null when no Intent came back.
        LogUtils.d(getClass().getName() + "--onActivityResult" + (data == null ? null : data.getStringExtra("startDate")));
        // Only an OK result that carries data is handled, and only for RESULTCODE_RECORDDATE.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case BaseCons.RESULTCODE_RECORDDATE:
                    // Clearing the adapter first means old rows disappear at once, even if the
                    // filtered request later fails.
                    listAdapter.removeAll();
                    currPage = 1;
                    // Any extra missing from the result becomes null and replaces the previous
                    // filter value.
                    payMethod = data.getStringExtra("payment_type");
                    transMethod = data.getStringExtra("trans_type");
                    payStatus = data.getStringExtra("payment_status");
                    mStrStartTime = data.getStringExtra("startDate");
                    mStrEndTime = data.getStringExtra("endDate");
                    sn = data.getStringExtra("sn");
                    // Starts a page-1 request with the new filters; currPage is set to 1 both here
                    // and in onMyRefresh.
                    onMyRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests by their tags so their callbacks are dropped once the fragment
        // is destroyed.
        OkHttpClientManager.cancel(ApiUtil.collection_record_url);
        OkHttpClientManager.cancel(ApiUtil.selectCollectionRecordDetail_url);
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
     * Stops the active indicator; if both refreshing and loading report true, only refreshing is
     * cleared. Calling it when neither is active does nothing.
     */
    public void checkoutRefreshIsOver() {
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        } else if (mSwipeLayout.isLoading()) {
            mSwipeLayout.setLoading(false);
        }
    }
}
