/*
 * Verifies the cardholder before signing. The screen shows the swiped card number and bank name
 * from the bundle and collects name, ID number, mobile and an SMS code. It submits these with the
 * full card number through RealAuthPosApiBuilder. smsCodeApi requests a code for the same card and
 * mobile. On successful verification the same bundle goes to SignActivity and this screen
 * finishes. onClick checks the mobile for both buttons, then checks the other fields only for the
 * verify button.
 */
package com.albeza.albeza_shop.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.albeza.box.alipay.TimeUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.api.RealAuthPosApiBuilder;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.RandomUtils;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.view.LabelEditText;
import com.albeza.shop_library.view.TitleBar;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 交易安全认证：持卡人实名和预留手机验证通过后继续签名
 */
public class RealAuthenticationActivity extends BaseActivity implements View.OnClickListener {
    private LabelEditText lrt_name, lrt_idCardNo, lrt_phone;
    private EditText et_smsCode;
    private String cardNo;// 刷卡得到的完整卡号

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_manager_auth2;
    }

    @Override
    protected void initView() {
        TitleBar titleBar = getViewById(R.id.title_bar);
        titleBar.setTitleText("安全认证");
        LabelEditText lrt_cardNo = getViewById(R.id.lrt_card_no);
        lrt_cardNo.setEditContent(bundle.getString("cardNo") + " " + bundle.getString("bankName"));
        // The display field is disabled; the card number sent to the server comes from cardNo, not
        // from this text.
        lrt_cardNo.getEditText().setEnabled(false);
        lrt_name = getViewById(R.id.lrt_name);
        lrt_idCardNo = getViewById(R.id.lrt_id_card_no);
        lrt_phone = getViewById(R.id.lrt_phone);
        et_smsCode = getViewById(R.id.et_sms_code);
        // "cardinfo" must be a serializable Map holding a "cardNo" entry; if that key is missing,
        // cardNo is null and is sent as such.
        cardNo = ((Map<String, String>) bundle.getSerializable("cardinfo")).get("cardNo");
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_get_sms_code, this);
        setViewOnclickListener(R.id.btn_start_testing, this);
    }

    @Override
    public void onClick(View v) {
        // The pattern needs a leading 1 and at least ten more digits; this is checked before
        // either button's action.
        if (!ABRegUtil.matches(lrt_phone.getEditContent(), "^[1][0-9]+\\d{9}")) {
            showToast("请输入正确手机号");
        } else if (v.getId() == R.id.btn_get_sms_code) {
            smsCodeApi();
        } else if (TextUtils.isEmpty(lrt_name.getEditContent())) {
            showToast("请输入持卡人姓名");
        } else if (CardTools.getInstance().checkCard(lrt_idCardNo.getEditContent())) {
            showToast("请输入正确身份证号");
        } else if (TextUtils.isEmpty(et_smsCode.getText().toString())) {
            showToast("请输入验证码");
        } else {
            realAuthApi();
        }
    }

    private void smsCodeApi() {
        ((Button) getViewById(R.id.btn_get_sms_code)).setText("重新获取");
        Map<String, String> params = ApiUtil.getParams();
        params.put("bizCode", "00");
        params.put("bizName", "PURCHASE");
        // The order number is a 14-digit yyyyMMddHHmmss stamp followed by the result of
        // RandomUtils.getRandomNumbers(3).
        params.put("orderNo", TimeUtil.getCurrentTime("yyyyMMddHHmmss") + RandomUtils.getRandomNumbers(3));
        params.put("cardNo", cardNo);
        params.put("mobile", lrt_phone.getEditContent());
        params.put("type", "100031");
        params.put("smsType", "sms");
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // The callback is typed JsonHeader, so the response arrives already parsed; only its
        // errMsg is shown, with no progress dialog.
        OkHttpClientManager.postAsyn(ApiUtil.ver_mobile_code_url, params, new OkHttpClientManager.ResultCallback<JsonHeader>() {
            @Override
            public void onError(Request request, Exception e) {
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(JsonHeader response) {
                showToast(response.getHeader().getErrMsg());
            }
        }, ApiUtil.ver_mobile_code_url);
    }

    private void realAuthApi() {
        showProgressDialog();
        RealAuthPosApiBuilder.with()
                .setTag("RealAuthenticationActivity")
                .setCardNo(cardNo)
                .setIdCard(lrt_idCardNo.getEditContent().replace("x", "X"))
                .setRealName(lrt_name.getEditContent())
                .setMobile(lrt_phone.getEditContent())
                .setVerifyCode(et_smsCode.getText().toString().trim())
                .setResultCallBack(new RealAuthPosApiBuilder.ResultCallBack() {
                    @Override
                    public void onSucceed(Object tag, String data) {
                        dismissProgressDialog();
                        showToast(data);
                        // The whole bundle, including cardinfo, is forwarded to signing; finish()
                        // keeps back navigation from returning here.
                        goActivity(SignActivity.class, bundle);
                        finish();
                    }

                    @Override
                    public void onFailure(Object tag, String msg) {
                        dismissProgressDialog();
                        showToast(msg);
                    }
                })
                .build()
                .start();
    }
}
