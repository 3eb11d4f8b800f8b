/*
 * Loads the merchant's current promotion and lets the merchant activate it by paying its amount by
 * card. happySendApi decides whether the promotion is a returns or a send type, and stores the
 * amount in frozenMoney. The activate button uses that state: it reloads if nothing is loaded yet,
 * requests a gathering code if a reader is connected, or opens the connect screen otherwise.
 * gatherCodeApi then hands the flag and amount to CardActivity.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.view.View;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢乐送/欢乐返活动：刷卡支付活动金额激活
 */
public class HappyStarActivity extends BaseActivity {
    /**
     * Starts as the send flag and is switched to the returns flag only when the loaded activity
     * qualifies; it is sent to CardActivity as intent_flag.
     */
    private String intentFlag = "connect_happy_send";
    /**
     * Null until happySendApi succeeds; the activate button treats null as not loaded and retries
     * the load instead of paying.
     */
    private String frozenMoney;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_happy_star;
    }

    @Override
    protected void initView() {
        happySendApi();
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_activate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is read on each tap, so a reader connected on another screen is seen
                // here.
                PayManger payManger = PayMangerUtil.getInstance().getPayManger();
                if (frozenMoney == null) {
                    happySendApi();
                } else if (payManger.isDeviceConnected()) {
                    gatherCodeApi(payManger.getKsn());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_flag", "connect_swipe");
                    goActivity(ConnectDeviceActivity.class, bundle);
                }
            }
        });
    }

    private void happySendApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.show_happy_send, params, new ApiCallback() {
            @Override
            protected void onSucceed(JSONObject response) throws JSONException {
                JSONObject body = response.getJSONObject("body");
                // 008/009 进行中为欢乐返，按目标金额激活
                if (("008".equals(body.optString("activityNo")) || "009".equals(body.optString("activityNo")))
                        && "1".equals(body.optString("status"))) {
                    intentFlag = "connect_happy_returns";
                    // The key is read as targetAmout exactly as spelled; getString throws
                    // JSONException when a key is missing, which onSucceed declares.
                    frozenMoney = body.getString("targetAmout");
                    setText(R.id.tv_title, "欢乐返");
                    setText(R.id.tv_text, body.getString("happyReturnsText"));
                } else if ("1".equals(body.getString("showHappySend"))) {
                    frozenMoney = body.getString("price");
                    setText(R.id.tv_text, body.getString("activitiesText"));
                } else {
                    // 活动已关闭（如已激活），不再提供激活
                    showToast("暂无欢乐送活动");
                    finish();
                    // The return skips the price label below, which would otherwise format a null
                    // frozenMoney.
                    return;
                }
                // Runs only for the two activity branches, with frozenMoney just set from
                // targetAmout or price.
                setText(R.id.tv_price, "激活金额：¥" + MathUtil.twoNumber(frozenMoney));
            }
        });
    }

    private void gatherCodeApi(String ksn) {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // Source is fixed at "1" here and passed on as pay_source, unlike ConnectDeviceActivity,
        // which forwards the caller's source.
        params.put("source", "1");
        params.put("sn", ksn);
        OkHttpClientManager.postAsyn(ApiUtil.get_gather_code_url, params, new ApiCallback() {
            @Override
            protected void onSucceed(JSONObject response) throws JSONException {
                Bundle bundle = new Bundle();
                bundle.putString("intent_flag", intentFlag);
                bundle.putString("frozen_money", frozenMoney);
                bundle.putString("settleMent", response.getJSONObject("body").getString("settleMent"));
                bundle.putString("pay_source", "1");
                goActivity(CardActivity.class, bundle);
                // The screen closes after CardActivity starts, so returning does not show the
                // activation screen again.
                finish();
            }
        });
    }
}
