/*
 * Keeps a process-wide cache of the merchant's profit-sharing records and balance in static
 * fields. profitListApi fills the cache from an asynchronous POST that carries the stored merchant
 * number. When the response header reports success, it replaces the list, sets the balance and
 * then announces the change with BaseCons.BROADCAST_PROFIT, so other code reads the fields after
 * that broadcast. clear resets both fields, and change deducts a spent amount from the cached
 * balance.
 */
package com.albeza.albeza_shop.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.albeza.box.alipay.CustomApplcation;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ProfitInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分润获取
 */
public class ProfitUtil {

    /**
     * Shared, mutable list; it is cleared and refilled in place rather than reassigned, so any
     * holder of this reference sees the new records.
     */
    public static ArrayList<ProfitInfo> datas = new ArrayList<>();
    /**
     * Kept as a decimal string and replaced wholesale, either from the response or by change.
     */
    public static String balance = "0.00";

    /**
     * 分润列表 调接口
     */
    public static void profitListApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.cloudPayProfit, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("TAG", "profitListApi : response = " + response);
                try {
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    // Only a succeeded header updates the cache; a failed header or onError leaves
                    // the previous values and sends no broadcast.
                    if (header.getHeader().getSucceed()) {
                        JSONObject object = new JSONObject(response);
                        JSONObject bodyJson = object.getJSONObject("body");
                        String dataStr = bodyJson.getJSONArray("MerchantProfit").toString();
                        Type type = new TypeToken<ArrayList<ProfitInfo>>() {
                        }.getType();
                        ArrayList<ProfitInfo> profits = gson.fromJson(dataStr, type);
                        datas.clear();
                        datas.addAll(profits);
                        balance = bodyJson.getString("balance");
                        // Sent only after both fields are set, so receivers read fresh data from
                        // the static fields.
                        LocalBroadcastManager.getInstance(CustomApplcation.getInstance()).sendBroadcast(new Intent(BaseCons.BROADCAST_PROFIT));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 清除缓存
     */
    public static void clear() {
        datas.clear();
        balance = "0.00";
    }

    /**
     * 更改余额
     *
     * @param amount 从余额中扣减的金额
     */
    public static void change(String amount) {
        // Example: balance "100.00" and amount "12.5" give 87.5, which is then formatted by
        // MathUtil.twoNumber. Non-numeric input throws NumberFormatException.
        double last = Double.valueOf(balance) - Double.valueOf(amount);
        balance = MathUtil.twoNumber(last);
    }
}
