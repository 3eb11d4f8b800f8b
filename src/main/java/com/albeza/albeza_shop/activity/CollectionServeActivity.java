/*
 * Presents the merchant's collection service: the current product and rate, a list of other
 * products, and the terminals bound to the merchant, with a field to bind another by serial
 * number. The product and terminal queries run on start. Tapping a product opens its link in
 * WebViewActivity. A successful bind clears the field and queries the terminals again. Every
 * request is tagged with its URL and cancelled in onDestroy.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.CollectServeAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.ContentBean;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 收款服务：当前产品、可开通的产品、已绑定机具及绑定新机具；服务申请进入 RequestServeActivity2
 */
public class CollectionServeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView tvProduct, tvTerminals;
    private EditText edtSn;
    private CollectServeAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collection_serve;
    }

    @Override
    protected void initView() {
        tvProduct = getViewById(R.id.tv_product);
        tvTerminals = getViewById(R.id.tv_terminals);
        edtSn = getViewById(R.id.edt_sn);
        ListView listView = getViewById(R.id.lv_products);
        // The adapter starts empty and is filled by reqProduct once the products arrive.
        adapter = new CollectServeAdapter(mContext, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        reqProduct();
        reqTerminals();
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_bind, this);
        setViewOnclickListener(R.id.btn_request, this);
    }

    @Override
    public void onClick(View v) {
        // The request button needs no input; only binding checks the serial field.
        if (v.getId() == R.id.btn_request) {
            goActivity(RequestServeActivity2.class);
        } else if (TextUtils.isEmpty(edtSn.getText().toString().trim())) {
            showToast("请输入机具编号");
        } else {
            bindDevice();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle extras = new Bundle();
        // Each row's link and bp_name become the page url and title.
        extras.putString("url", adapter.getItem(position).getLink());
        extras.putString("title", adapter.getItem(position).getBp_name());
        goActivity(WebViewActivity.class, extras);
    }

    private Map<String, String> params() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        return params;
    }

    /**
     * 当前产品与可开通产品
     */
    private void reqProduct() {
        OkHttpClientManager.postAsyn(ApiUtil.server_getproduct_url, params(), new ApiCallback() {
            @Override
            protected void onSucceed(JSONObject response) throws JSONException {
                JSONObject body = response.getJSONObject("body");
                // For example, bp_name Basic and rate 0.6 render as 当前产品：Basic  费率：0.6.
                tvProduct.setText("当前产品：" + body.getString("bp_name") + "  费率：" + body.getString("rate"));
                // The products array is turned back into a string so Gson can map each entry to a
                // ContentBean.
                List<ContentBean> list = new Gson().fromJson(body.getJSONArray("products").toString(), new TypeToken<List<ContentBean>>() {
                }.getType());
                adapter.setList(list);
            }
        }, ApiUtil.server_getproduct_url);
    }

    private void reqTerminals() {
        OkHttpClientManager.postAsyn(ApiUtil.bind_device_query_url, params(), new ApiCallback() {
            @Override
            protected void onSucceed(JSONObject response) throws JSONException {
                JSONArray array = response.getJSONArray("body");
                StringBuilder sb = new StringBuilder("已绑定机具：");
                for (int i = 0; i < array.length(); i++) {
                    // A separator goes before every serial except the first, e.g. A1 and B2 give
                    // 已绑定机具：A1，B2.
                    sb.append(i == 0 ? "" : "，").append(array.getJSONObject(i).getString("sn"));
                }
                // An empty body shows a placeholder instead of the bare prefix.
                tvTerminals.setText(array.length() == 0 ? "暂无绑定机具" : sb.toString());
            }
        }, ApiUtil.bind_device_query_url);
    }

    private void bindDevice() {
        showProgressDialog();
        Map<String, String> params = params();
        params.put("sn", edtSn.getText().toString().trim());
        OkHttpClientManager.postAsyn(ApiUtil.bind_device_url, params, new ApiCallback() {
            @Override
            protected void onSucceed(JSONObject response) throws JSONException {
                showToast(response.getJSONObject("header").getString("errMsg"));
                // Clearing the field and querying again shows the new terminal in the bound list.
                edtSn.setText("");
                reqTerminals();
            }
        }, ApiUtil.bind_device_url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpClientManager.cancel(ApiUtil.server_getproduct_url);
        OkHttpClientManager.cancel(ApiUtil.bind_device_query_url);
        OkHttpClientManager.cancel(ApiUtil.bind_device_url);
    }
}
