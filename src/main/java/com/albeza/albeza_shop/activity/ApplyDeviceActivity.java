/*
 * Lets a merchant order terminals. On start it loads the terminal types into the spinner and the
 * merchant's past applications into a text list. The apply button posts the chosen type, count and
 * delivery details. Type ids are kept in typeIds in the same order as the spinner labels, so the
 * selected position indexes straight into it. The area text comes back from CityScreenAct and is
 * joined to the street address. Each request is tagged with its URL so onDestroy can cancel it.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 申请设备（我要购机）：选择机具类型和数量，填写收货信息（地区经 CityScreenAct 选择），下方为申请记录
 */
public class ApplyDeviceActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CITY = 100;

    private Spinner spType;
    private EditText edtCount, edtName, edtPhone, edtAddress;
    private TextView tvArea, tvRecords;
    /**
     * Parallel to the spinner's items: entry i holds the typeId of the label at position i.
     */
    private List<String> typeIds = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_device;
    }

    @Override
    protected void initView() {
        spType = getViewById(R.id.sp_type);
        edtCount = getViewById(R.id.edt_count);
        edtName = getViewById(R.id.edt_name);
        edtPhone = getViewById(R.id.edt_phone);
        edtAddress = getViewById(R.id.edt_address);
        tvArea = getViewById(R.id.tv_area);
        tvRecords = getViewById(R.id.tv_records);
        // Name and phone are prefilled from the stored user data and can be edited before
        // applying.
        edtName.setText(UserData.getUserDataInSP().getUserName());
        edtPhone.setText(UserData.getUserDataInSP().getPhone());
        reqTypes();
        reqRecords();
    }

    @Override
    protected void eventOnClick() {
        tvArea.setOnClickListener(this);
        setViewOnclickListener(R.id.btn_apply, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_area) {
            startActivityForResult(new Intent(mContext, CityScreenAct.class), REQUEST_CITY);
        } else if (spType.getSelectedItemPosition() < 0) {
            showToast("请选择机具类型");
        } else if (TextUtils.isEmpty(tvArea.getText())) {
            showToast("请选择所在地区");
        } else {
            apply();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CITY && resultCode == RESULT_OK && data != null) {
            // CityScreenAct returns the chosen area under the extra tag.
            tvArea.setText(data.getStringExtra("tag"));
        }
    }

    private Map<String, String> params() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        return params;
    }

    private void reqTypes() {
        OkHttpClientManager.postAsyn(ApiUtil.get_terminal_type, params(), new ApiCallback() {
            @Override
            protected void onSucceed(JSONObject response) throws JSONException {
                JSONArray array = response.getJSONArray("body");
                List<String> names = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject type = array.getJSONObject(i);
                    typeIds.add(type.getString("typeId"));
                    // Each label shows name and price, e.g. typeName A and price 99 give A  ￥99.
                    names.add(type.getString("typeName") + "  ￥" + type.getString("price"));
                }
                spType.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, names));
            }
        }, ApiUtil.get_terminal_type);
    }

    private void reqRecords() {
        OkHttpClientManager.postAsyn(ApiUtil.terminal_apply_record, params(), new ApiCallback() {
            @Override
            protected void onSucceed(JSONObject response) throws JSONException {
                JSONArray array = response.getJSONArray("body");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject record = array.getJSONObject(i);
                    // One line per record: time, type, x and count, price, and status, separated
                    // by two spaces; the trailing newline is trimmed before display.
                    sb.append(record.getString("create_time")).append("  ").append(record.getString("typeName")).append(" x")
                            .append(record.getInt("count")).append("  ￥").append(record.getString("amount")).append("  ")
                            .append(record.getString("status")).append("\n");
                }
                // An empty body shows a placeholder instead of a blank view.
                tvRecords.setText(array.length() == 0 ? "暂无申请记录" : sb.toString().trim());
            }
        }, ApiUtil.terminal_apply_record);
    }

    private void apply() {
        showProgressDialog();
        Map<String, String> params = params();
        params.put("typeId", typeIds.get(spType.getSelectedItemPosition()));
        params.put("count", edtCount.getText().toString().trim());
        params.put("name", edtName.getText().toString().trim());
        params.put("phone", edtPhone.getText().toString().trim());
        // The address sent is area and street joined by a hyphen, e.g. area X and street 12 Road
        // give X-12 Road.
        params.put("address", tvArea.getText() + "-" + edtAddress.getText().toString().trim());
        OkHttpClientManager.postAsyn(ApiUtil.apply_terminal_api, params, new ApiCallback() {
            @Override
            protected void onSucceed(JSONObject response) throws JSONException {
                showToast(response.getJSONObject("header").getString("errMsg"));
                // Reloading the records makes the new application appear in the list.
                reqRecords();
            }
        }, ApiUtil.apply_terminal_api);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpClientManager.cancel(ApiUtil.get_terminal_type);
        OkHttpClientManager.cancel(ApiUtil.terminal_apply_record);
        OkHttpClientManager.cancel(ApiUtil.apply_terminal_api);
    }
}
