/*
 * Shows the current super-point balance and the list of point coupons for sale. initView starts
 * two independent requests. rechargeCountApi writes the point count to tv_integral and ignores
 * network errors and parse failures. couponListApi shows the progress dialog, checks the header
 * and parses the body array into Recharge objects for RechargeAdapter. Each request writes to a
 * different view, so they may finish in either order.
 */
package com.albeza.albeza_shop.activity;

import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.RechargeAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.Recharge;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 兑换超级积分：当前积分和可购买的积分券
 */
public class RechargeActivity extends BaseActivity {
    private RechargeAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initView() {
        mAdapter = new RechargeAdapter(mContext);
        ((ListView) getViewById(R.id.listView)).setAdapter(mAdapter);
        rechargeCountApi();
        couponListApi();
    }

    @Override
    protected void eventOnClick() {
    }

    private void rechargeCountApi() {
        Map<String, String> params = ApiUtil.getParams();
        // This endpoint takes the merchant number under "mer_no" rather than "merchantNo".
        params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.get_rechargecount, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The body's integer "money" gets the 分 suffix, e.g. 250 shows "250分"; any
                    // parse failure is only logged and the text stays as it was.
                    setText(R.id.tv_integral, new JSONObject(response).getJSONObject("body").getInt("money") + "分");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void couponListApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
        params.put("couponCode", "5");
        OkHttpClientManager.postAsyn(ApiUtil.get_rechargeCouponList, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                try {
                    JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
                    if (!header.getHeader().getSucceed()) {
                        showToast(header.getHeader().getErrMsg());
                        return;
                    }
                    // The body array is turned back into a JSON string so Gson can map it with the
                    // List<Recharge> TypeToken.
                    String array = new JSONObject(response).getJSONArray("body").toString();
                    List<Recharge> list = new Gson().fromJson(array, new TypeToken<List<Recharge>>() {
                    }.getType());
                    // Replaces the adapter's rows; a failed header returns earlier and leaves the
                    // previous list shown.
                    mAdapter.setList(list);
                } catch (Exception e) {
                    showToast(getString(R.string.exception_getdata));
                }
            }
        });
    }
}
