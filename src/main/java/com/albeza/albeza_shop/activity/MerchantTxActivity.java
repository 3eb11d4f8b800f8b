/*
 * A withdrawal form for the merchant that reads the available balance and a TXRateInfo from the
 * launching Intent. As the amount is typed, it shows the fee and the amount left after the fee. A
 * TextWatcher keeps the input to one dot and at most two decimals, then calls setRate. setRate
 * stores the fee string that showPayPwd later compares against. After showPayPwd's checks pass,
 * txCommitApi posts the amount; on success it returns RESULT_OK with tag "my_merchant" and
 * finishes. withdrawalsRules can replace the rate info and the bank label with data from the
 * server.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.TXRateInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.MoneyTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.RateUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户提现
 */

public class MerchantTxActivity extends BaseActivity implements TitleBar.RightBtnOnClickListener, View.OnClickListener {
    private TitleBar titleBar;
    private EditText editText;
    private TextView bankNoTv, allTv, feeTv;
    private Button confirmBtn;
    /**
     * Two-decimal string written by setRate: the computed fee for a valid amount, otherwise the
     * minimum amount. showPayPwd rejects any amount not above it.
     */
    private String fee;
    /**
     * The "balance" extra is shown on screen, limits the amount, and is copied into the field by
     * the "all" button.
     */
    private String balance;
    private TXRateInfo txRateInfo;
    private Intent intent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_tixian;
    }

    @Override
    protected void initView() {
        balance = getIntent().getStringExtra("balance");
        titleBar = (TitleBar) getViewById(R.id.titleBar);
        editText = (EditText) getViewById(R.id.et_mer_tx);
        bankNoTv = (TextView) getViewById(R.id.tv_mer_tx_bankName);
        allTv = (TextView) getViewById(R.id.tv_mer_tx_all);
        feeTv = (TextView) getViewById(R.id.tv_mer_tx_fee);
        confirmBtn = (Button) getViewById(R.id.btn_bind);
        intent = getIntent();
        // Shows the withdrawable balance formatted by MathUtil.twoNumber; withdrawalsRules
        // overwrites this text with the bank name and card tail.
        bankNoTv.setText(String.format(getResources().getString(R.string.super_withdraw_amount), MathUtil.twoNumber(balance)));
        txRateInfo = (TXRateInfo) intent.getSerializableExtra("tx_rate_info");
        // The input is still empty here, so setRate takes its minimum-amount branch, which reads
        // txRateInfo; the "tx_rate_info" extra must therefore be present.
        setRate();
    }

    @Override
    protected void eventOnClick() {
        titleBar.setRightBtnOnClickListener(this);
        allTv.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            // The last text that passed the checks, put back when an edit breaks them.
            String acceptedText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                String text = editText.getText().toString();
                // A lone "." is cleared; any other single character is accepted.
                if (text.length() == 1) {
                    if (text.equals(".")) {
                        editText.setText("");
                    }
                } else {
                    // posDot counts dots, and posLen counts characters from the first dot to the
                    // end, the dot included.
                    int posDot = 0;
                    int posLen = 0;
                    boolean isDot = false;
                    int maxLen = text.length();
                    for (int i = 0; i < maxLen; i++) {
                        String s = text.substring(i, i + 1);
                        if (s.equals(".")) {
                            // A leading dot is stripped, so ".5" becomes "5". setText runs this
                            // watcher again, and that nested run records the new text.
                            if (i == 0) {
                                String withoutDot = text.substring(1);
                                editText.setText(withoutDot);
                                editText.setSelection(withoutDot.length());
                                return;
                            }
                            posDot++;
                            isDot = true;
                        }
                        if (isDot) {
                            posLen++;
                        }
                    }
                    // A second dot reverts the edit, so "1.2.3" goes back to the last accepted
                    // text.
                    if (posDot >= 2) {
                        editText.setText(acceptedText);
                        editText.setSelection(acceptedText.length());
                        return;
                    }
                    // More than two decimals reverts the edit: "12.34" gives posLen 3 and is kept,
                    // while "12.345" gives 4 and is undone.
                    if (posLen > 3) {
                        editText.setText(acceptedText);
                        editText.setSelection(acceptedText.length());
                        return;
                    }
                }
                // Only text that passed every check is recorded, and the fee tip is recomputed
                // from it.
                acceptedText = text;
                setRate();
            }
        });
        confirmBtn.setOnClickListener(this);
    }

    /**
     * Posts the merchant number to the withdrawals endpoint. The body supplies bankNo, bankName, a
     * serviceRate object and a top-level singleMinAmount.
     */
    public void withdrawalsRules() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.super_withdrawals, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                Gson gson = new Gson();
                JsonHeader json = gson.fromJson(response, JsonHeader.class);
                if (!json.getHeader().getSucceed()) {
                    showToast(json.getHeader().getErrMsg());
                } else {
                    try {
                        JSONObject body = new JSONObject(response).getJSONObject("body");
                        //银行卡号
                        String bankNo = body.getString("bankNo");
                        // Keeps the last four characters of the card number, so "123456" shows as
                        // "3456"; a shorter or empty number is kept whole.
                        bankNo = bankNo.substring(Math.max(0, bankNo.length() - 4));
                        bankNoTv.setText(body.getString("bankName") + "(" + bankNo + ")");
                        //手续费
                        txRateInfo = gson.fromJson(body.getJSONObject("serviceRate").toString(), TXRateInfo.class);
                        txRateInfo.setSingleMinAmount(BigDecimal.valueOf(body.getDouble("singleMinAmount")));
                        System.out.println("txRateInfo.getSingleMinAmount()=" + txRateInfo.getSingleMinAmount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * For a numeric amount with rate info, the fee comes from RateUtils.txRate and is rounded by
     * twoNumber. The tip shows that fee and the amount minus the fee, floored at 0; for example,
     * 100 with a fee of 0.60 shows 0.6 and 99.4. Otherwise the tip shows the minimum withdrawal
     * amount.
     */
    private void setRate() {
        String tips;
        String input = editText.getText().toString();
        if (!TextUtils.isEmpty(input) && MathUtil.isDouble(input) && txRateInfo != null) {//获取费率
            // new BigDecimal(double) keeps the double's exact binary value, so 0.1 becomes
            // 0.1000000000000000055… rather than exactly 0.1.
            BigDecimal money = new BigDecimal(Double.parseDouble(input));
            BigDecimal fee = RateUtils.txRate(txRateInfo, money);
            this.fee = MathUtil.twoNumber(fee.toString());
            if (fee != null) {
                float afterFee = Float.valueOf(MathUtil.subtract(input, this.fee));
                // The after-fee figure is floored at 0 when the fee is larger than the typed
                // amount.
                if (afterFee < 0) {
                    afterFee = 0;
                }
                tips = getString(R.string.mer_tx_tips, Float.valueOf(this.fee), afterFee);
            } else {
                tips = getString(R.string.mer_tx_tips, 0.0d, 0.0d);
            }
        } else {
            // For empty or non-numeric input, the minimum amount is put into fee, so the "not
            // above fee" check in showPayPwd uses it.
            BigDecimal minAmount = txRateInfo.getSingleMinAmount();
            fee = MathUtil.twoNumber(minAmount.toString());
            if (minAmount != null) {
                tips = String.format(getResources().getString(R.string.mer_tx_tips_two), Float.valueOf(fee));
            } else {
                tips = String.format(getResources().getString(R.string.mer_tx_tips_two), 0.0d);
            }
        }
        feeTv.setText(tips);
    }


    /**
     * Checks run in this order: amount format, non-zero, above the fee, not above the balance, and
     * not below the single minimum. Only when all pass is the request sent.
     */
    private void showPayPwd() {
        if (!MoneyTools.isAmount(editText.getText().toString())) {
            showToast("请输入正确提现金额");
            return;
        } else if (Double.parseDouble(editText.getText().toString()) == 0) {
            showToast("提现金额不可为0");
            return;
        }
        if (!TextUtils.isEmpty(fee)) {
            // An amount equal to the fee is rejected too, since nothing would be left after the
            // fee.
            if (Double.parseDouble(editText.getText().toString()) <= Double.parseDouble(fee)) {
                showToast("提现金额小于手续费");
                return;
            }
        }
        // The balance is rounded to two decimals by twoNumber before the comparison.
        if (Double.parseDouble(MathUtil.twoNumber(balance)) < Double.parseDouble(editText.getText().toString())) {
            showToast("超出本次可提现金额");
        } else if (Double.parseDouble("" + txRateInfo.getSingleMinAmount()) > Double.parseDouble(editText.getText().toString())) {
            showToast("提现金额必须大于最小提现金额" + txRateInfo.getSingleMinAmount() + "元");
        } else {
            txCommitApi();
        }
    }

    private void txCommitApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        // The amount is sent exactly as typed, after the watcher's format checks.
        params.put("settleAmount", editText.getText().toString());
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.super_push_cash, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                Gson gson = new Gson();
                JsonHeader json = gson.fromJson(response, JsonHeader.class);
                // Gson returns null for an empty response; in that case the reply is ignored, and
                // the dialog has already been dismissed.
                if (json != null) {
                    if (!json.getHeader().getSucceed()) {
                        showToast(json.getHeader().getErrMsg());
                    } else {
                        // On success the header's errMsg field is still the text shown to the
                        // user.
                        showToast(json.getHeader().getErrMsg());
                        intent = new Intent();
                        intent.putExtra("tag", "my_merchant");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This listener is also registered on the title bar's right button, which opens the
            // withdrawal record list.
            case R.id.tv_right:
                goActivity(MerTXRecordActivity.class);
                break;
            case R.id.btn_bind:
                showPayPwd();
                break;
            case R.id.tv_mer_tx_all:
                // setText also runs the TextWatcher, so the balance goes through the same dot and
                // decimal checks before it is accepted.
                editText.setText(balance);
                setRate();
                break;
        }
    }
}
