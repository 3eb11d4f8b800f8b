/*
 * Lets the merchant withdraw part or all of an available balance passed in under "balance". On
 * start it shows that balance and fetches the bank card, per-withdrawal limits and fee settings.
 * setRate then recalculates the fee and net amount on each keystroke. The submit button checks the
 * entered amount against the balance, the net amount and the server's minimum and maximum before
 * posting it. On success it updates the stored profit through ProfitUtil, sends a local broadcast
 * and closes. The limits and txRateInfo are filled by the settings request and read by later input
 * and submit handling, so both depend on that request having finished.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.TXRateInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.ProfitUtil;
import com.albeza.albeza_shop.utils.RateUtils;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithMoneyActivity extends BaseActivity implements View.OnClickListener {



    EditText et_tx;
    TextView tv_ktxje;//可提现金额
    TextView toRight;//银行卡
    /**
     * Minimum and maximum per withdrawal, both 0 until getWithdrawalsApi succeeds; with the
     * maximum at 0 any positive amount fails the limit check, so submitting is blocked until the
     * settings arrive.
     */
    double singleMinAmount = 0;
    double singleCountAmount = 0;
    /**
     * The balance as a number, used as the upper bound in the submit check.
     */
    double max;
    /**
     * Amount last submitted; set in getProfitWithMoney and read in its success callback.
     */
    String money;
    String balance;// 余额

    /**
     * Fee settings parsed from the settings response and passed to RateUtils.txRate on every input
     * change.
     */
    private TXRateInfo txRateInfo;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_withmoney2;
    }

    /**
     * The net amount received, i.e. the entered amount minus the service charge, as set by
     * setRate.
     */
    private String netAmount = "0.00";

    @Override
    protected void initView() {
        this.balance = bundle.getString("balance");
        // balance must be numeric text, because Double.valueOf throws on null or non-numeric input
        // and initView would stop here.
        this.max = Double.valueOf(balance);
        tv_ktxje = (TextView) getViewById(R.id.tv_ktxje);
        toRight = (TextView) getViewById(R.id.toRight);
        et_tx = (EditText) getViewById(R.id.et_tx);
        getViewById(R.id.tv_tx).setOnClickListener(this);
        getViewById(R.id.btn_tx).setOnClickListener(this);
    }

    @Override
    protected void eventOnClick() {
        //设置可提现金额为:可用余额
        tv_ktxje.setText(MathUtil.twoNumber(balance));
        // The settings request starts before the watcher is attached.
        getWithdrawalsApi();
        et_tx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change recomputes netAmount, so the submit check sees the value for the
                // current text.
                setRate(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_tx://全部提现
                // Fills in the whole balance; setText fires onTextChanged, which recomputes the
                // fee, and the cursor is then moved to the end.
                et_tx.setText(MathUtil.twoNumber(balance));
                et_tx.setSelection(et_tx.getText().toString().trim().length());
                break;
            //提现
            case R.id.btn_tx:
                try {
                    String money = et_tx.getText().toString().trim();
                    //输入框没有输入内容
                    if (TextUtils.isEmpty(money)) {
                        showToast( getString(R.string.withmoney_msg));
                        return;
                    }
                    // Rejects text with two leading zeros such as "00.5", while a single leading
                    // zero as in "0.5" passes on.
                    if (money.startsWith("00")) {
                        showToast(getString(R.string.withmoney_msg));
                        return;
                    }
                    // The checks run in this order and stop at the first failure: balance, net
                    // amount, minimum, then maximum; text that cannot be parsed throws
                    // NumberFormatException, which is caught below.
                    double actualAmount = Double.valueOf(money);
                    double net = Double.valueOf(netAmount);
                    //金额不能大于余额
                    if (actualAmount > max) {
                        showToast("余额不足");
                        return;
                    }
                    // This blocks submission when the charge eats the whole amount or no rate was
                    // found.
                    if (net <= 0) {
                        showToast("提现到账金额需大于0元");
                        return;
                    }
                    if (singleMinAmount > actualAmount) {
                        showToast("最小提现金额为" + MathUtil.twoNumber(singleMinAmount) + "元");
                        return;
                    }
                    // Uses the server's upper limit; while it is still 0, any positive amount is
                    // rejected.
                    if (singleCountAmount < actualAmount) {
                        showToast("超出服务限额");
                        return;
                    }
                    getProfitWithMoney();
                } catch (Exception e) {
                    showToast("请输入正确的提现金额");
                }
                break;
        }
    }

    private void getProfitWithMoney() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // The amount is read again from the field and kept in money, so the callback hands the
        // same text to ProfitUtil.change.
        money = et_tx.getText().toString().trim();
        params.put("settleAmount", money);

        OkHttpClientManager.postAsyn(ApiUtil.cloudCash, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {//成功时
                LogUtils.d("onResponse = " + response);
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
                    // The server's message is shown for success and failure alike.
                    showToast(header.getHeader().getErrMsg());
                    if (header.getHeader().getSucceed()) {
                        // Only on success is the stored profit adjusted by the amount, other
                        // screens told through the local broadcast, and this screen closed.
                        ProfitUtil.change(money);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.cn.albeza.profit"));
                        finish();
                    }
                } catch (Exception e) {
                    showToast(getString(R.string.exception_getdata));
                    e.printStackTrace();
                }
            }
        }, ApiUtil.cloudCash);
    }

    /**
     * 获取提现接口
     */
    private void getWithdrawalsApi () {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.happySendWithdrawals, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                toRight.setText("");
                showToast( getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("TAG", "profitListApi : response = " + response);
                try {
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    if (header.getHeader().getSucceed()) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject bodyInfo = jsonObject.getJSONObject("body");
                        // An empty bank name becomes ""; a missing key throws JSONException, which
                        // is handled below by clearing the card label.
                        String bankName = TextUtils.isEmpty(bodyInfo.getString("bankName")) ? "" : bodyInfo.getString("bankName");
                        String bankCardNo = bodyInfo.getString("bankNo");
                        singleMinAmount = bodyInfo.getDouble("singleMinAmount");//最小提现额度
                        singleCountAmount = bodyInfo.getDouble("singleCountAmount");//提现额度上限
                        // Shows the bank name with the last four digits of the card, e.g. bankNo
                        // "12345678" gives "(5678)"; Math.max keeps the start index at 0 when the
                        // number has fewer than four digits.
                        String toRightStr = bankName + "(" + bankCardNo.substring(Math.max(0, bankCardNo.length() - 4)) + ")";
                        toRight.setText(toRightStr);

                        // The serviceRate object is turned back into JSON text so that Gson can
                        // map it into TXRateInfo.
                        String serviceRate = bodyInfo.getJSONObject("serviceRate").toString();
                        txRateInfo = gson.fromJson(serviceRate, TXRateInfo.class);

                    } else {
                        showToast(header.getHeader().getErrMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toRight.setText("");
                }

            }
        });

    }

    /**
     * Runs on every text change. It updates the charge and net amount labels and the netAmount field
     * used by the submit checks.
     */
    private void setRate(String s) {
        // Empty text and a lone decimal point cannot be parsed, so both reset netAmount and the
        // labels to zero.
        if (TextUtils.isEmpty(s)) {
            netAmount = "0.00";
            setText(R.id.tv_sxf, MathUtil.twoNumber("0.00") + "元");
            setText(R.id.tv_sjdzje, MathUtil.twoNumber("0.00") + "元");
        } else if (s.equals(".")) {
            netAmount = "0.00";
            setText(R.id.tv_sxf, MathUtil.twoNumber("0.00") + "元");
            setText(R.id.tv_sjdzje, MathUtil.twoNumber("0.00") + "元");
        } else {
            // new BigDecimal(double) keeps the exact binary value of the parsed number, and that
            // value feeds the fee calculation.
            BigDecimal src_money = new BigDecimal(Double.parseDouble(s));
            // A null fee is handled by the last branch, which zeroes netAmount so that submitting
            // is blocked.
            BigDecimal fee = RateUtils.txRate(txRateInfo, src_money);

            if (fee != null) {
                // E.g. 100 entered with a fee of 0.60 gives 99.40 before twoNumber formats it; the
                // result is kept as text and parsed again by the submit check.
                netAmount = MathUtil.twoNumber(src_money.subtract(fee).toString());
                // When the charge exceeds the amount, the label shows 0.00, but netAmount keeps the
                // negative value, so submitting is still blocked.
                if(Double.parseDouble(netAmount)<0.0){
                     setText(R.id.tv_sxf, MathUtil.twoNumber(fee.toString()) + "元");
                     setText(R.id.tv_sjdzje, MathUtil.twoNumber("0.00") + "元");
                }else {
                    setText(R.id.tv_sxf, MathUtil.twoNumber(fee.toString()) + "元");
                    setText(R.id.tv_sjdzje, netAmount + "元");
                }
            } else {
                netAmount = "0.00";
                setText(R.id.tv_sxf, MathUtil.twoNumber("0.00") + "元");
                setText(R.id.tv_sjdzje, MathUtil.twoNumber("0.00") + "元");
            }
        }
    }
}
