/*
 * Shows the merchant's settlement records as a paged list grouped by date, and opens a detail
 * screen for a tapped record. A pull-to-refresh or load-more gesture from SwipeRefreshLayout, the
 * first onShow, or a new filter from onActivityResult all end in selectSettleRecord, which posts
 * the page number and filter and turns each response into summary rows and record rows for
 * DZRecordAdapter. currPage, lastPage and date carry state from one page request to the next. A
 * tap on a record row stores its id in settleId, and selectSettleRecordDetail fetches that record
 * and starts RecordDetailActivity with a Bundle of labelled values.
 */
package com.albeza.albeza_shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.RecordDetailActivity;
import com.albeza.albeza_shop.adapter.DZRecordAdapter;
import com.albeza.albeza_shop.model.AccountDetailInfo;
import com.albeza.albeza_shop.model.AccountInfo;
import com.albeza.albeza_shop.model.JsonHeader;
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

public class RecordGetFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {
    protected SwipeRefreshLayout mSwipeLayout;
    protected ListView listView;
    protected DZRecordAdapter listAdapter;
    List<RecordInfo> tradeInfos = new ArrayList<RecordInfo>();

    private int mPosition = 0;
    /**
     * 1-based page number sent as "p"; load-more raises it before the request, and every failure
     * path on a later page lowers it again so the same page is asked for next time.
     */
    private int currPage = 1;//默认从第一页开始

    private TextView allCountTv, purAmountTv;
    private LinearLayout ll_empty;
    /**
     * Id of the last tapped record row, written by onItemClick and sent as "settleId" by
     * selectSettleRecordDetail.
     */
    private String settleId = "";
    private String payMethod;//结算方式
    private String mStrStartTime;//开始时间
    private String mStrEndTime;//结束时间
    HashMap<String, String> orderInfos;
    List<String> keyData;
    String pressSettleMethod;
    String pressPayMethod;
    /**
     * When true, a load-more gesture only shows a toast and stops the spinner instead of sending a
     * request.
     */
    boolean lastPage = false;

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_fragment_listview;
    }

    @Override
    protected void initView() {

        mSwipeLayout = (SwipeRefreshLayout) getViewById(R.id.id_swipe_ly);
        listView = (ListView) getViewById(R.id.listView);

        ll_empty = (LinearLayout) getViewById(R.id.ll_empty);
        listAdapter = new DZRecordAdapter(mContext);
        listView.setAdapter(listAdapter);
        listView.setDividerHeight(1);
        listView.setDivider(getResources().getDrawable(R.color.gray_text_color_3));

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

    }

    /**
     * Load-more entry point, reached through onLoad.
     */
    public void onLoadMore() {
        if (lastPage) {
            showToast("暂无数据");
            checkoutRefreshIsOver();
        } else {
            currPage++;
            selectSettleRecord();
        }
    }

    /**
     * Page 1 always replaces the adapter contents (see the onResponse branch), so resetting
     * currPage here is what makes this a full reload.
     */
    public void onMyRefresh() {
        currPage = 1;
        ll_empty.setVisibility(View.GONE);
        selectSettleRecord();
    }

    /**
     * Clears whichever swipe indicator is running; every response path calls it so the spinner
     * never stays on after a request ends.
     */
    public void checkoutRefreshIsOver() {
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        } else if (mSwipeLayout.isLoading()) {
            mSwipeLayout.setLoading(false);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 类型为 1 的是日期汇总行，不可点击
        if (listAdapter.getItemViewType(position) != 1){
            // Rows that are not date summaries are AccountInfo objects parsed from "listCount",
            // which carry the pay method and id used for the detail request.
            AccountInfo accountInfo = (AccountInfo) parent.getItemAtPosition(position);
            pressPayMethod = accountInfo.getPay_method();
            settleId = accountInfo.getId()+"";
            selectSettleRecordDetail();
        }
    }


    /**
     * Lets onShow trigger the first load only once per fragment instance.
     */
    boolean isFirst = true;
    /**
     * trans_date of the last day group parsed; it survives between pages so a day split across two
     * pages gets only one summary row.
     */
    private String date = "";
    /**
     * 查询结算记录
     */
    private void selectSettleRecord() {
        showProgressDialog();
        Map<String, String> mParams = ApiUtil.getParams();
        mParams.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        mParams.put("settleType", payMethod);
        mParams.put("startTime", mStrStartTime);
        mParams.put("endTime", mStrEndTime);
        mParams.put("p", currPage + "");
        // The URL is also passed as the request tag, which onDestroy uses to cancel this call.
        OkHttpClientManager.postAsyn(ApiUtil.selectQuerySettle_url, mParams, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                checkoutRefreshIsOver();
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
                // A failed first page shows the empty view; a failed later page rolls currPage
                // back.
                if (currPage == 1)
                    ll_empty.setVisibility(View.VISIBLE);
                else
                    currPage--;// 加载失败的页下次重新请求
            }

            @Override
            public void onResponse(String response) {
                Log.d("dz", " onResponse = " + response);
                dismissProgressDialog();
                checkoutRefreshIsOver();
                try {
                    Gson gson = new Gson();
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                        if (currPage == 1)
                            ll_empty.setVisibility(View.VISIBLE);
                        else
                            currPage--;
                    } else {
                        // The body is an array of day groups, each with trans_date, money and a
                        // listCount array; they are flattened into one list where each group adds
                        // a flag-1 summary row followed by its flag-2 record rows.
                        List<AccountInfo> datas = new ArrayList<>();
                        JSONObject object = new JSONObject(response);
                        JSONArray array = object.getJSONArray("body");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject job = array.getJSONObject(i);
                            AccountInfo accountInfo = new AccountInfo();
                            accountInfo.setFlag(1);
                            accountInfo.setTrans_date(job.getString("trans_date"));
                            accountInfo.setMoney(job.getDouble("money"));
                            // 与上一页最后日期相同时不重复添加日期汇总行
                            if (!(i == 0 && currPage != 1 && date.equals(accountInfo.getTrans_date()))) {
                                datas.add(accountInfo);
                            }
                            // Updated even when the summary row was skipped, so date always holds
                            // the latest group parsed.
                            date = job.getString("trans_date");
                            JSONArray listCount = job.getJSONArray("listCount");
                            for (int j = 0; j < listCount.length(); j++) {
                                JSONObject recordJson = listCount.getJSONObject(j);
                                AccountInfo record = gson.fromJson(recordJson.toString(), AccountInfo.class);
                                record.setFlag(2);
                                datas.add(record);
                            }
                        }
                        // Page 1 with no rows shows the empty view, page 1 with rows replaces the
                        // list, and a later page appends, even when it adds nothing.
                        if (currPage == 1 && datas.isEmpty()) {
                            ll_empty.setVisibility(View.VISIBLE);
                        } else if (currPage == 1) {
                            listAdapter.setList(datas);
                        } else {
                            listAdapter.addAll(datas);
                        }
                    }
                } catch (Exception e) {
                    // Also reached when a group lacks trans_date, money or listCount; it gets the
                    // same page-1 or rollback handling as a server error.
                    checkoutRefreshIsOver();
                    showToast(getString(R.string.exception_getdata));
                    e.printStackTrace();
                    if (currPage == 1)
                        ll_empty.setVisibility(View.VISIBLE);
                    else
                        currPage--;
                }
            }
        }, ApiUtil.selectQuerySettle_url);
    }


    /**
     * 查询结算记录详情
     */
    private void selectSettleRecordDetail() {
        // Uses settleId as set by the most recent onItemClick.
        Map<String, String> mParams = ApiUtil.getParams();
        mParams.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        mParams.put("settleId", settleId);
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.selectQuerySettledDetail_url, mParams, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                checkoutRefreshIsOver();
                dismissProgressDialog();
                showToast(getString(R.string.network_err));

            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("selectSettleRecordDetail : onResponse = " + response);
                dismissProgressDialog();
                checkoutRefreshIsOver();
                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {
                        AccountDetailInfo accountInfo = new Gson().fromJson(response, AccountDetailInfo.class);
                        // Labels map to display values here, and keyData keeps the order the rows
                        // are shown in, since a HashMap keeps none; RecordDetailActivity receives
                        // both.
                        HashMap<String, String> orderInfos = new HashMap<String, String>();
                        List<String> keyData = new ArrayList<String>();
                        orderInfos.put("结算卡号", CardTools.hideCardNumWithStar(accountInfo.getBody().getIn_acc_no()));
                        orderInfos.put("发卡机构", accountInfo.getBody().getBank_name());
                        orderInfos.put("结算订单", accountInfo.getBody().getOrder_no());
                        orderInfos.put("到账时间", TimeUtil.longToString(accountInfo.getBody().getCreate_time(), "yyyy-MM-dd HH:mm"));
                        orderInfos.put("结算方式", accountInfo.getBody().getSettle_type_n());
                        orderInfos.put("结算状态", accountInfo.getBody().getSettle_status());
                        keyData.add("结算卡号");
                        keyData.add("发卡机构");
                        keyData.add("结算订单");
                        keyData.add("到账时间");
                        keyData.add("结算方式");
                        keyData.add("结算状态");
                        // Settle type "1" or "2" adds the same four amount rows after the six base
                        // rows; any other type shows only the six base rows.
                        if ("1".equals(accountInfo.getBody().getSettle_type())) {
                            orderInfos.put("支付方式", accountInfo.getBody().getPay_method_n());
                            orderInfos.put("出款金额", MathUtil.twoNumber(accountInfo.getBody().getAmount()));
                            orderInfos.put("到账手续费", MathUtil.twoNumber(accountInfo.getBody().getActual_fee()));
                            orderInfos.put("实际到账", MathUtil.twoNumber(accountInfo.getBody().getOut_amount()));
                            keyData.add("支付方式");
                            keyData.add("出款金额");
                            keyData.add("到账手续费");
                            keyData.add("实际到账");
                        } else if ("2".equals(accountInfo.getBody().getSettle_type())) {
                            orderInfos.put("支付方式", accountInfo.getBody().getPay_method_n());
                            orderInfos.put("出款金额", MathUtil.twoNumber(accountInfo.getBody().getAmount()));
                            orderInfos.put("到账手续费", MathUtil.twoNumber(accountInfo.getBody().getActual_fee()));
                            orderInfos.put("实际到账", MathUtil.twoNumber(accountInfo.getBody().getOut_amount()));
                            keyData.add("支付方式");
                            keyData.add("出款金额");
                            keyData.add("到账手续费");
                            keyData.add("实际到账");
                        }
                        // Besides the rows, the header amounts go in as two-decimal strings from
                        // MathUtil.twoNumber, along with settle_type.
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "到账详情");
                        bundle.putString("settle_type", accountInfo.getBody().getSettle_type());
                        bundle.putString("money", MathUtil.twoNumber(accountInfo.getBody().getOut_amount()));
                        bundle.putString("merchant_fee", MathUtil.twoNumber(accountInfo.getBody().getFee_amount()));
                        bundle.putString("verification_fee", MathUtil.twoNumber(accountInfo.getBody().getVerification_fee()));
                        bundle.putSerializable("datas", orderInfos);
                        // keyData is built as an ArrayList, which implements Serializable, so this
                        // cast holds.
                        bundle.putSerializable("keyDatas", (Serializable) keyData);
                        goActivity(RecordDetailActivity.class, bundle);
                    }
                } catch (Exception e) {
                    checkoutRefreshIsOver();
                    showToast(getString(R.string.exception_getdata));
                    e.printStackTrace();
                }
            }
        }, ApiUtil.selectQuerySettledDetail_url);
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(this.getClass().getName() + "--onActivityResult" + (data == null ? null : data.getStringExtra("startDate")));
        if (resultCode == getActivity().RESULT_OK && requestCode == BaseCons.RESULTCODE_RECORDDATE && data != null) {
            listAdapter.removeAll();
            currPage = 1;
            payMethod = data.getStringExtra("dz_type");
            mStrStartTime = data.getStringExtra("startDate");
            mStrEndTime = data.getStringExtra("endDate");
            onMyRefresh();
        }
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
     * Starts the first load only the first time it is called; later calls leave the list as it is.
     */
    public void onShow() {
        if (isFirst) {
            selectSettleRecord();
        }
        isFirst = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpClientManager.cancel(ApiUtil.selectQuerySettle_url);
        OkHttpClientManager.cancel(ApiUtil.selectQuerySettledDetail_url);
    }

}
