/*
 * Lists super-push profit details, grouped by the keys of the response, in an expandable list and
 * reloads them whenever a filter comes back. mFilter starts empty, so the first request sends only
 * the merchant number. MerAndTradeQuery, opened from the title bar with tag profit, returns dates,
 * level and mobile; these go into mFilter and are merged into every later request. Each successful
 * response replaces the adapter's data, expands every group and toggles the empty view.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.InComeAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.SuperProfitInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.BaseCons;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 超级推客累计收益：按日期分组的分润明细，可按手机号、日期和收益类型筛选
 */
public class TotalIncomeActivity extends BaseActivity {
    private ExpandableListView listView;
    private InComeAdapter adapter;
    /**
     * Shared by onActivityResult and getProfitDetails; each returned filter overwrites the same
     * four keys, so the latest filter fully replaces the previous one.
     */
    private Map<String, String> mFilter = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_total_income;
    }

    @Override
    protected void initView() {
        listView = getViewById(R.id.expandableListView);
        adapter = new InComeAdapter(mContext);
        listView.setAdapter(adapter);
        getProfitDetails();
    }

    @Override
    protected void eventOnClick() {
        ((TitleBar) getViewById(R.id.title_bar)).setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("tag", "profit");
                goActivityForResult(MerAndTradeQuery.class, extras, BaseCons.RESULTCODE_SUPER_PROFIT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed filter triggers a reload; a cancelled query screen keeps the current
        // list and filter.
        if (requestCode == BaseCons.RESULTCODE_SUPER_PROFIT && resultCode == RESULT_OK) {
            // getStringExtra gives null for any extra the query screen did not set, and that null
            // is stored as is.
            mFilter.put("beginTime", data.getStringExtra("startDate"));
            mFilter.put("endTime", data.getStringExtra("endDate"));
            mFilter.put("level", data.getStringExtra("level"));
            mFilter.put("mobile", data.getStringExtra("mobilephone"));
            getProfitDetails();
        }
    }

    private void getProfitDetails() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // putAll runs after the base parameters, so filter keys replace any same-named entries
        // from getParams.
        params.putAll(mFilter);
        OkHttpClientManager.postAsyn(ApiUtil.super_push_profit_details, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("getProfitDetails : onResponse = " + response);
                try {
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    if (!header.getHeader().getSucceed()) {
                        showToast(header.getHeader().getErrMsg());
                        return;
                    }
                    // The header is checked with Gson first; the list object is then cut out with
                    // JSONObject and parsed again, because its keys are group names rather than
                    // fixed fields.
                    String list = new JSONObject(response).getJSONObject("body").getJSONObject("list").toString();
                    // A LinkedHashMap keeps the groups in the order they appear in the JSON, and
                    // setGroupList takes that key order, so group positions match the response.
                    LinkedHashMap<String, List<SuperProfitInfo>> data = gson.fromJson(list,
                            new TypeToken<LinkedHashMap<String, List<SuperProfitInfo>>>() {
                            }.getType());
                    adapter.removeAll();
                    adapter.setData(data);
                    adapter.setGroupList(new ArrayList<>(data.keySet()));
                    // Groups are expanded only after the adapter holds the new data, so indexes 0
                    // to size-1 refer to the new groups.
                    for (int i = 0; i < data.size(); i++) {
                        listView.expandGroup(i);
                    }
                    getViewById(R.id.tv_empty).setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    // A missing body or list object throws before removeAll, so the previous list
                    // stays on screen beneath the error toast.
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.super_push_profit_details);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending profit request, using its url tag, when the screen is destroyed.
        OkHttpClientManager.cancel(ApiUtil.super_push_profit_details);
    }
}
