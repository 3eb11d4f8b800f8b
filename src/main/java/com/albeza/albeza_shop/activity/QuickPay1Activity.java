/*
 * Takes a quick card payment in two steps. preFastPayApi sends the card number and mobile, plus
 * the amount, gather, rate and channel values from the incoming bundle, to the quick-pay endpoint;
 * on success it keeps the returned orderNo. valFastPayApi then posts that orderNo with the entered
 * code. On success it sets isPaid, shows the amount and fee, and relabels the pay button. onClick
 * routes both buttons, and once isPaid is set any click finishes the screen.
 */
package com.albeza.albeza_shop.activity;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.view.LabelEditText;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 快捷收款：信用卡号和预留手机下单，短信验证码确认支付
 */
public class QuickPay1Activity extends BaseActivity implements View.OnClickListener {
    private LabelEditText let_cardNo, let_phone;
    private EditText et_code;
    private Button btn_pay;
    /**
     * Null until a preFastPayApi call succeeds; each later successful call overwrites it with the
     * newer order number.
     */
    private String orderNo;
    /**
     * Set only after a confirmed payment; from then on both buttons just close the screen.
     */
    private boolean isPaid = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_pay1;
    }

    @Override
    protected void initView() {
        // The amount shown comes from the same bundle key that preFastPayApi sends.
        setText(R.id.tv_amount, "¥ " + MathUtil.twoNumber(bundle.getString("amount")));
        let_cardNo = getViewById(R.id.let_card_no);
        let_phone = getViewById(R.id.let_phone);
        let_cardNo.setInputType(InputType.TYPE_CLASS_NUMBER);
        let_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        et_code = getViewById(R.id.et_sms_code);
        btn_pay = getViewById(R.id.btn_pay);
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_get_sms_code, this);
        btn_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This check comes first so a paid order cannot be confirmed again from either button.
        if (isPaid) {
            finish();
        } else if (v.getId() == R.id.btn_get_sms_code) {
            // Requesting a code runs no input checks, so empty card or mobile fields are sent as
            // empty strings.
            preFastPayApi();
        } else if (TextUtils.isEmpty(orderNo)) {
            showToast("请先获取验证码");
        } else if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
            showToast("请输入验证码");
        } else {
            valFastPayApi();
        }
    }

    private void preFastPayApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("gatherCode", bundle.getString("gatherCode"));
        params.put("amount", bundle.getString("amount"));
        params.put("rateValue", bundle.getString("rateValue"));
        params.put("channelCode", bundle.getString("channelCode"));
        // Card number and mobile are trimmed before sending.
        params.put("cardNo", let_cardNo.getEditContent().trim());
        params.put("mobile", let_phone.getEditContent().trim());
        OkHttpClientManager.postAsyn(ApiUtil.quick_pay_url, params, new OkHttpClientManager.ResultCallback<String>() {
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
                    // The server message is toasted on both success and failure.
                    showToast(header.getHeader().getErrMsg());
                    if (header.getHeader().getSucceed()) {
                        // orderNo is read from the body with org.json; a missing body or key
                        // throws into the catch and leaves the previous orderNo unchanged.
                        orderNo = new JSONObject(response).getJSONObject("body").getString("orderNo");
                    }
                } catch (Exception e) {
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.quick_pay_url);
    }

    private void valFastPayApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("orderNo", orderNo);
        params.put("code", et_code.getText().toString().trim());
        OkHttpClientManager.postAsyn(ApiUtil.val_quick_pay_url, params, new OkHttpClientManager.ResultCallback<String>() {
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
                    if (header.getHeader().getSucceed()) {
                        JSONObject body = new JSONObject(response).getJSONObject("body");
                        // isPaid is set before the result text is built, so it is already true
                        // even if reading amount or fee throws below.
                        isPaid = true;
                        // With errMsg "成功", amount "100.00" and fee "0.60", the result reads
                        // "成功：¥100.00，手续费0.60元".
                        setText(R.id.tv_result, header.getHeader().getErrMsg() + "：¥" + body.getString("amount") + "，手续费" + body.getString("fee") + "元");
                        btn_pay.setText(getString(R.string.complete));
                    } else {
                        // A failed code keeps isPaid false and the same orderNo, so the user can
                        // enter another code and retry.
                        setText(R.id.tv_result, header.getHeader().getErrMsg());
                    }
                } catch (Exception e) {
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.val_quick_pay_url);
    }
}
