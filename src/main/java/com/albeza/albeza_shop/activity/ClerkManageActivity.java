/*
 * Manages a shop's clerks. It lists them from get_clerk_all_info, adds one from the name, phone
 * and password fields, and deletes one after a long press and a confirmation. The ListView shows
 * name and mobile strings, while clerkIds keeps each clerk's id at the same index; the delete
 * request relies on that match. Add and delete share post, which clears the form and reloads the
 * list when the server reports success.
 */
package com.albeza.albeza_shop.activity;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.dialog.DialogUtil;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.LabelEditText;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 员工管理：查询、添加、删除门店员工
 */
public class ClerkManageActivity extends BaseActivity {
    private ListView lv_clerk;
    private LabelEditText et_name, et_phone, et_pwd;
    private ArrayAdapter<String> adapter;
    /**
     * Filled in step with the adapter in getClerkApi and cleared together with it, so a row
     * position always points at that row's id.
     */
    private List<String> clerkIds = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clerk_manage;
    }

    @Override
    protected void initView() {
        lv_clerk = getViewById(R.id.lv_clerk);
        et_name = getViewById(R.id.et_name);
        et_phone = getViewById(R.id.et_phone);
        et_pwd = getViewById(R.id.et_pwd);
        et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lv_clerk.setAdapter(adapter);
        getClerkApi();
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are required; nothing is sent while any of them is empty.
                if (TextUtils.isEmpty(et_name.getEditContent()) || TextUtils.isEmpty(et_phone.getEditContent())
                        || TextUtils.isEmpty(et_pwd.getEditContent())) {
                    showToast("请填写员工姓名、手机号和登录密码");
                    return;
                }
                Map<String, String> params = ApiUtil.getParams();
                params.put("merchantNo", UserData.getInstance().getMerchantNo());
                params.put("name", et_name.getEditContent());
                params.put("mobile", et_phone.getEditContent());
                try {
                    // The password goes out as the output of EncRSA.EncPass, not as typed.
                    params.put("password", EncRSA.EncPass(et_pwd.getEditContent()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                post(ApiUtil.add_clerk, params);
            }
        });
        lv_clerk.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogUtil.getDoubleCustomDialog(mContext, "提示", "确定删除该员工吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = ApiUtil.getParams();
                        params.put("merchantNo", UserData.getInstance().getMerchantNo());
                        // The row position maps to the clerk id stored at the same index in
                        // clerkIds.
                        params.put("id", clerkIds.get(position));
                        post(ApiUtil.delete_clerk, params);
                    }
                }).show();
                return true;
            }
        });
    }

    private void getClerkApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getInstance().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.get_clerk_all_info, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("getClerkApi : " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject header = object.getJSONObject("header");
                    // A failed header shows the server message and leaves the current list
                    // untouched.
                    if (!header.getBoolean("succeed")) {
                        showToast(header.getString("errMsg"));
                        return;
                    }
                    JSONArray body = object.getJSONArray("body");
                    // Clearing both lists before refilling keeps row index and id index equal,
                    // e.g. three clerks give rows 0 to 2 and ids at 0 to 2.
                    adapter.clear();
                    clerkIds.clear();
                    for (int i = 0; i < body.length(); i++) {
                        JSONObject clerk = body.getJSONObject(i);
                        clerkIds.add(clerk.getString("id"));
                        adapter.add(clerk.getString("name") + "    " + clerk.getString("mobile"));
                    }
                } catch (Exception e) {
                    // A parse error, such as a missing field, shows the data-error message; rows
                    // added before the error stay in the list.
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.get_clerk_all_info);
    }

    /**
     * 添加或删除后刷新列表
     */
    private void post(String url, Map<String, String> params) {
        showProgressDialog();
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                // Only the header is parsed; on success the form is emptied and the list is
                // fetched again, so the added or removed clerk shows.
                JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                showToast(jsonHeader.getHeader().getErrMsg());
                if (jsonHeader.getHeader().getSucceed()) {
                    et_name.setEditContent("");
                    et_phone.setEditContent("");
                    et_pwd.setEditContent("");
                    getClerkApi();
                }
            }
        }, url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpClientManager.cancel(ApiUtil.get_clerk_all_info);
    }
}
