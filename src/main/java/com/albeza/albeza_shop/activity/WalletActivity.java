/*
 * Shows the merchant's balance and withdraws money to the settlement card in two server steps.
 * initView first shows the money_sum extra, then getSettleMoney replaces it with the server
 * balance and fills in the card and the per-withdrawal limits. A tap on the withdraw button checks
 * the amount and asks tx_commit_val_url for the fee, deduction and actual amount. Only after the
 * user confirms that dialog does commitSettle post the same amount to tx_commit_url. All three
 * requests share the inner Callback, which reads the reply header and hands only the body to
 * onSucceed.
 */
package com.albeza.albeza_shop.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.CommomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 商户余额：显示传入的余额(money_sum)，查询结算卡和限额，校验后提现到结算卡
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_balance, tv_bank, tv_limit;
    private EditText et_amount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void initView() {
        tv_balance = getViewById(R.id.tv_balance);
        tv_bank = getViewById(R.id.tv_bank);
        tv_limit = getViewById(R.id.tv_limit);
        et_amount = getViewById(R.id.et_amount);
        // This value stays on screen until the settle-money reply arrives, and it remains if that
        // request fails.
        tv_balance.setText(bundle.getString("money_sum"));
        getSettleMoney();
    }

    @Override
    protected void eventOnClick() {
        getViewById(R.id.btn_withdraw).setOnClickListener(this);
    }

    /**
     * 账户余额、结算卡和单笔限额
     */
    private void getSettleMoney() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // The last argument is the request tag, and onDestroy cancels by this same URL.
        OkHttpClientManager.postAsyn(ApiUtil.tx_settle_money_url, params, new Callback() {
            @Override
            void onSucceed(JSONObject body) throws Exception {
                tv_balance.setText(MathUtil.twoNumber(body.getString("balance")));
                String bankNo = body.getString("bankNo");
                // Only the last four digits of the card number are shown, and Math.max keeps short
                // numbers whole: "6222001234" shows "1234" and "12" shows "12". A missing bankName
                // or bankNo key throws, which ends in Callback's data-error toast.
                tv_bank.setText("到账银行卡：" + body.getString("bankName") + "(" + bankNo.substring(Math.max(0, bankNo.length() - 4)) + ")");
                // singleMinAmount and singleCountAmount are read as numbers and shown as a
                // "min-max" range.
                tv_limit.setText("单笔提现" + MathUtil.twoNumber(body.getDouble("singleMinAmount")) + "-"
                        + MathUtil.twoNumber(body.getDouble("singleCountAmount")) + "元");
            }
        }, ApiUtil.tx_settle_money_url);
    }

    @Override
    public void onClick(View v) {
        // money is final so the anonymous callbacks capture it. The amount later committed is the
        // one typed at tap time and previewed in the dialog, even if the field is edited
        // meanwhile.
        final String money = et_amount.getText().toString().trim();
        // Empty text, or text that MathUtil.isDouble rejects, stops here before any request is
        // sent.
        if (TextUtils.isEmpty(money) || !MathUtil.isDouble(money)) {
            showToast("请输入正确的提现金额");
            return;
        }
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("settleAmount", money);
        // This call only previews the withdrawal; nothing is submitted until the dialog's positive
        // button calls commitSettle.
        OkHttpClientManager.postAsyn(ApiUtil.tx_commit_val_url, params, new Callback() {
            @Override
            void onSucceed(JSONObject body) throws Exception {
                CommomDialog dialog = CommomDialog.with(mContext);
                dialog.setTitle("确认提现");
                dialog.setMessage("提现金额：" + MathUtil.twoNumber(money) + "元\n手续费：" + body.getString("fee")
                        + "元\n鼓励金抵扣：" + body.getString("deduction") + "元\n实际到账：" + body.getString("actualAmount") + "元");
                dialog.setOnCommomDialogListener(new CommomDialog.OnCommomDialogListener() {
                    @Override
                    public void onPositiveClick(View v) {
                        // commitSettle shows its own progress dialog, because Callback dismissed
                        // the first one when this reply arrived.
                        commitSettle(money);
                    }

                    @Override
                    public void onNegativeClick(View v) {
                    }
                });
                dialog.show();
            }
        }, ApiUtil.tx_commit_val_url);
    }

    private void commitSettle(String money) {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("settleAmount", money);
        OkHttpClientManager.postAsyn(ApiUtil.tx_commit_url, params, new Callback() {
            @Override
            void onSucceed(JSONObject body) throws Exception {
                // The reply's balance replaces the shown one and the input is cleared, ready for
                // another withdrawal.
                tv_balance.setText(MathUtil.twoNumber(body.getString("balance")));
                et_amount.setText("");
            }
        }, ApiUtil.tx_commit_url);
    }

    /**
     * 失败时提示errMsg，提交成功时也提示errMsg
     */
    private abstract class Callback extends OkHttpClientManager.ResultCallback<String> {
        /**
         * Receives only the "body" object, and only from a reply whose header has succeed true.
         * Any exception thrown here is caught in onResponse and shown as a data error.
         */
        abstract void onSucceed(JSONObject body) throws Exception;

        @Override
        public void onError(Request request, Exception e) {
            // The progress dialog is dismissed first so a network failure never leaves it showing.
            dismissProgressDialog();
            showToast(getString(R.string.network_err));
        }

        @Override
        public void onResponse(String response) {
            dismissProgressDialog();
            LogUtils.d("WalletActivity : onResponse = " + response);
            try {
                JSONObject json = new JSONObject(response);
                JSONObject header = json.getJSONObject("header");
                // errMsg is shown whenever it is non-empty, so a successful reply can still raise
                // a toast before onSucceed runs.
                if (!TextUtils.isEmpty(header.getString("errMsg"))) {
                    showToast(header.getString("errMsg"));
                }
                if (header.getBoolean("succeed")) {
                    onSucceed(json.getJSONObject("body"));
                }
            } catch (Exception e) {
                // This one toast covers malformed JSON, a missing header, body or key, and
                // failures inside onSucceed.
                showToast(getString(R.string.exception_getdata));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending settle-money query, which getSettleMoney tagged with its URL.
        OkHttpClientManager.cancel(ApiUtil.tx_settle_money_url);
    }
}
