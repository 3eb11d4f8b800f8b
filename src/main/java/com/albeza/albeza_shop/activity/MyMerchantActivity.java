/*
 * Shows the merchants recommended by the current merchant, with an optional filter picked on
 * MerAndTradeQuery. mFilter holds the last chosen filter, and getMerchantList merges it into every
 * request. So the list loads unfiltered on start and is reloaded with the filter each time the
 * query screen returns RESULT_OK. Results arrive through ApiCallback's onSucceed, which replaces
 * the adapter list and toggles the empty view.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.BaseCons;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.Util;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.albeza.shop_library.view.TitleBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超级推客：我推荐的商户，可按手机号、日期和商户状态筛选
 */
public class MyMerchantActivity extends BaseActivity {
    private ABBaseAdapter<JSONObject> adapter;
    /**
     * Empty until the first filter result, so the first load sends only the base params; later
     * results overwrite the same four keys rather than adding new ones.
     */
    private Map<String, String> mFilter = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_merchant;
    }

    @Override
    protected void initView() {
        adapter = new ABBaseAdapter<JSONObject>(mContext) {
            @Override
            public int getLayoutId() {
                return R.layout.item_my_merchant;
            }

            @Override
            public void convert(ABViewHolder holder, JSONObject model) {
                holder.setText(R.id.tv_name, model.optString("merchantName"));
                // The mobile number is shown through Util.getHideText rather than as received.
                holder.setText(R.id.tv_phone, Util.getHideText(model.optString("mobile")));
                // Only merStatus "4" shows 已开通; any other value, including a missing one
                // (optString gives ""), shows 审核中.
                holder.setText(R.id.tv_state, "4".equals(model.optString("merStatus")) ? "已开通" : "审核中");
                holder.setText(R.id.tv_date, model.optString("create_time"));
            }
        };
        ((ListView) getViewById(R.id.listView)).setAdapter(adapter);
        getMerchantList();
    }

    @Override
    protected void eventOnClick() {
        ((TitleBar) getViewById(R.id.title_bar)).setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("tag", "my_merchant");
                // The request code passed here is the one onActivityResult checks before reading
                // the filter.
                goActivityForResult(MerAndTradeQuery.class, extras, BaseCons.RESULTCODE_SUPER_MER);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match; an absent extra is stored as null in the
        // filter.
        if (requestCode == BaseCons.RESULTCODE_SUPER_MER && resultCode == RESULT_OK) {
            mFilter.put("beginTime", data.getStringExtra("startDate"));
            mFilter.put("endTime", data.getStringExtra("endDate"));
            mFilter.put("status", data.getStringExtra("status"));
            mFilter.put("mobile", data.getStringExtra("mobilephone"));
            getMerchantList();
        }
    }

    private void getMerchantList() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // The filter is added after merchantNo; it has no merchantNo key, so it only adds the
        // date, status and mobile fields.
        params.putAll(mFilter);
        OkHttpClientManager.postAsyn(ApiUtil.get_merchant_list, params, new ApiCallback() {
            @Override
            protected void onSucceed(JSONObject response) throws JSONException {
                // A fresh list is built from the body array each time and replaces the adapter's
                // rows rather than appending.
                JSONArray body = response.getJSONArray("body");
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < body.length(); i++) {
                    list.add(body.getJSONObject(i));
                }
                adapter.setList(list);
                // The empty text is visible only when the server returns zero merchants.
                getViewById(R.id.tv_empty).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, ApiUtil.get_merchant_list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the list request by the tag it was posted with.
        OkHttpClientManager.cancel(ApiUtil.get_merchant_list);
    }
}
