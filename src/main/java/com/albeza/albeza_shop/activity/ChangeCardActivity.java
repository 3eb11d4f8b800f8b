/*
 * Shows the merchant's current settlement card and submits a new card number to replace it.
 * initView fetches the account from show_settlement_account and renders the bank, the masked
 * number and the holder name. The commit button checks the field and posts it as accountNo to
 * update_settlement_account, closing the screen when the callback reports success. Both requests
 * are tagged with their URL and cancelled in onDestroy.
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
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 变更结算卡：显示当前结算卡，提交新的借记卡号
 */
public class ChangeCardActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvCurrent;
    private EditText edtCardNo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_card;
    }

    @Override
    protected void initView() {
        tvCurrent = getViewById(R.id.tv_current_card);
        edtCardNo = getViewById(R.id.edt_card_no);
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.show_settlement_account, params(), new ApiCallback() {
            @Override
            protected void onSucceed(JSONObject response) throws JSONException {
                JSONObject body = response.getJSONObject("body");
                // Only a masked account number is shown; the holder name follows in full-width
                // parentheses.
                tvCurrent.setText("当前结算卡：" + body.getString("bank_name") + " "
                        + CardTools.hideCardNumWithStar(body.getString("account_no")) + "（" + body.getString("account_name") + "）");
            }
        }, ApiUtil.show_settlement_account);
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_commit, this);
    }

    private Map<String, String> params() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        return params;
    }

    @Override
    public void onClick(View v) {
        String cardNo = edtCardNo.getText().toString().trim();
        // Only emptiness is checked before sending; the card format is left to the server.
        if (TextUtils.isEmpty(cardNo)) {
            showToast("请输入新的结算卡号");
            return;
        }
        showProgressDialog();
        Map<String, String> params = params();
        params.put("accountNo", cardNo);
        OkHttpClientManager.postAsyn(ApiUtil.update_settlement_account, params, new ApiCallback() {
            @Override
            protected void onSucceed(JSONObject response) throws JSONException {
                // The screen closes after the server's message is shown, so the user returns to
                // the previous page with the outcome in the toast.
                showToast(response.getJSONObject("header").getString("errMsg"));
                finish();
            }
        }, ApiUtil.update_settlement_account);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpClientManager.cancel(ApiUtil.show_settlement_account);
        OkHttpClientManager.cancel(ApiUtil.update_settlement_account);
    }
}
