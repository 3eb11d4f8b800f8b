/*
 * Binds a credit card for repayment reminders. The card number arrives in the bundle as card_no,
 * and the bank name is looked up from the server on start. The commit button posts the card with
 * the typed bill day and repay day. Both requests go through OkHttpClientManager.postAsyn and are
 * tagged with their own URL. The screen closes only when the add request's header reports success;
 * the bank-name lookup ignores errors, leaving the bank row unchanged.
 */
package com.albeza.albeza_shop.activity;

import android.text.InputType;
import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.view.LabelEditText;
import com.albeza.shop_library.view.LeftRightText;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定信用卡，设置账单日和还款日用于还款提醒
 */
public class AddBindActivity extends BaseActivity {
    private LabelEditText let_billDay, let_repayDay;
    private LeftRightText lrt_bankName;
    private String cardNo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_bind;
    }

    @Override
    protected void initView() {
        cardNo = bundle.getString("card_no");
        ((LeftRightText) getViewById(R.id.lrt_card_no)).setRightText(CardTools.hideCardNumWithStar(cardNo));
        lrt_bankName = getViewById(R.id.lrt_bank_name);
        let_billDay = getViewById(R.id.let_bill_day);
        let_repayDay = getViewById(R.id.let_repay_day);
        // Numeric input keeps the day fields to digits; no day range is enforced here, so the
        // server's errMsg is what tells the user about a bad value.
        let_billDay.setInputType(InputType.TYPE_CLASS_NUMBER);
        let_repayDay.setInputType(InputType.TYPE_CLASS_NUMBER);
        bankNameApi();
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_commit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCreditCardApi();
            }
        });
    }

    private void bankNameApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("card_no", cardNo);
        OkHttpClientManager.postAsyn(ApiUtil.get_bank_name_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Reads body.bankName from the response; a missing field or malformed JSON is
                    // caught and printed, so the bank row keeps its layout text.
                    lrt_bankName.setRightText(new JSONObject(response).getJSONObject("body").getString("bankName"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ApiUtil.get_bank_name_url);
    }

    private void addCreditCardApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("card_no", cardNo);
        params.put("bill_day", let_billDay.getEditContent());
        params.put("repay_day", let_repayDay.getEditContent());
        OkHttpClientManager.postAsyn(ApiUtil.add_credit_card_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                // The server's errMsg is shown whether or not the request succeeded, so the user
                // also sees the reason for a rejection.
                JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
                showToast(header.getHeader().getErrMsg());
                if (header.getHeader().getSucceed()) {
                    finish();
                }
            }
        }, ApiUtil.add_credit_card_url);
    }
}
