/*
 * Offers a recharge product and, on the "刷卡购买" button, runs two chained POSTs. czfOrderApi creates
 * the recharge order, and only after it succeeds does billNoApi fetch a bill number. Both
 * callbacks write into one shared Bundle, which finally opens SwipeHintActivity for card payment.
 * The host's progress dialog stays up across both calls and is dismissed on each exit path. The
 * context must be a BaseActivity because the constructor casts it, and subclasses choose the
 * return flag through the protected constructor.
 */
package com.albeza.albeza_shop.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.SwipeHintActivity;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.Recharge;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.dialog.CustomDialog;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 购买积分券：下充值订单、取订单号后刷卡支付
 */
public class RechargeBuyDialog extends CustomDialog {
    /**
     * Cast from the constructor's context; every progress, toast and navigation call in both
     * request callbacks goes through it.
     */
    private final BaseActivity mActivity;
    private final Recharge mRecharge;
    private final String mIntentFlag;
    /**
     * Collects the keys from both responses before navigation. It is created once per dialog, so a
     * second purchase from the same dialog overwrites the same keys rather than starting fresh.
     */
    private final Bundle bundle = new Bundle();

    public RechargeBuyDialog(Context context, Recharge recharge) {
        this(context, recharge, "flag_recharge_returns");
    }

    protected RechargeBuyDialog(Context context, Recharge recharge, String intentFlag) {
        super(context);
        mActivity = (BaseActivity) context;
        mRecharge = recharge;
        mIntentFlag = intentFlag;
        setTitles(recharge.getCoupon_name());
        // Builds a three-line message: the amount formatted by MathUtil.twoNumber, the validity in
        // days, then the product explanation.
        setMessage("支付金额：¥" + MathUtil.twoNumber(recharge.getCoupon_amount()) + "\n有效期：" + recharge.getEffective_days() + "天\n"
                + recharge.getCoupon_explain());
        setNegativeButton(context.getString(R.string.cancel), null);
        setPositiveButton("刷卡购买", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                czfOrderApi();
            }
        });
    }

    /**
     * Creates the recharge order for this product and for the merchant stored in UserData's shared
     * preferences. On success the progress dialog shown here is left open, because billNoApi
     * continues the chain and closes it.
     */
    private void czfOrderApi() {
        mActivity.showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("activityEntityId", mRecharge.getId());
        OkHttpClientManager.postAsyn(ApiUtil.czf_order_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                mActivity.dismissProgressDialog();
                mActivity.showToast(mActivity.getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The header is checked before the body is touched. A false succeed flag shows
                    // the server's errMsg and stops the chain. A missing header or malformed JSON
                    // throws instead and lands in the catch, which shows the generic data error.
                    JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
                    if (!header.getHeader().getSucceed()) {
                        mActivity.dismissProgressDialog();
                        mActivity.showToast(header.getHeader().getErrMsg());
                        return;
                    }
                    JSONObject body = new JSONObject(response).getJSONObject("body");
                    // The same czfOrderId value is stored under both "czfOrderId" and "orderId".
                    // The bill number from the next call goes under "billno" and does not replace
                    // either key.
                    bundle.putString("czfOrderId", body.getString("czfOrderId"));
                    bundle.putString("orderId", body.getString("czfOrderId"));
                    bundle.putString("amount", body.getString("amount"));
                    bundle.putString("activityEntityId", mRecharge.getId());
                    // Called only once the order fields are in the bundle, so the swipe screen
                    // receives order and bill data together.
                    billNoApi();
                } catch (Exception e) {
                    mActivity.dismissProgressDialog();
                    mActivity.showToast(mActivity.getString(R.string.exception_getdata));
                }
            }
        });
    }

    /**
     * Requests a bill number for the stored merchant, sending the stored phone as userName. As the
     * last network step it owns closing the progress dialog on both error and response.
     */
    private void billNoApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("userName", UserData.getUserDataInSP().getPhone());
        OkHttpClientManager.postAsyn(ApiUtil.bill_no_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                mActivity.dismissProgressDialog();
                mActivity.showToast(mActivity.getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes whether the response succeeds,
                // reports failure or throws.
                mActivity.dismissProgressDialog();
                try {
                    JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
                    if (!header.getHeader().getSucceed()) {
                        mActivity.showToast(header.getHeader().getErrMsg());
                        return;
                    }
                    // The bill number is read from this response's body.orderId and stored as
                    // "billno", separate from the "orderId" key set from the recharge order.
                    bundle.putString("billno", new JSONObject(response).getJSONObject("body").getString("orderId"));
                    bundle.putString("intent_flag", mIntentFlag);
                    bundle.putString("receiveType", "0");
                    // The KSN is read from PayMangerUtil's current pay manager at navigation time,
                    // so it reflects whichever reader that manager holds right now.
                    bundle.putString("deviceName", PayMangerUtil.getInstance().getPayManger().getKsn());
                    mActivity.goActivity(SwipeHintActivity.class, bundle);
                } catch (Exception e) {
                    mActivity.showToast(mActivity.getString(R.string.exception_getdata));
                }
            }
        });
    }
}
