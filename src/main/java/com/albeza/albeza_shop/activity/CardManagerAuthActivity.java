/*
 * Collects a card number, holder name, ID number, phone and SMS code, checks them on the device,
 * then submits them for real-name card authentication through RealAuthPosApiBuilder. Tapping the
 * code button checks the phone, starts a 60-second countdown that locks the button, and posts a
 * verification-code request. Tapping the start button runs checkWidget and, if it passes, calls
 * realAuthPosApi. The isSms flag persists across requests, so only the first code request asks for
 * a text message. Successful authentication toasts the server text and closes the screen, failure
 * shows a one-button dialog, and pending requests are cancelled in onDestroy.
 */
package com.albeza.albeza_shop.activity;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.albeza.box.alipay.TimeUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.api.GetPosAuthListApiBuilder;
import com.albeza.albeza_shop.api.RealAuthPosApiBuilder;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.PosAuthInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.dialog.DialogUtil;
import com.albeza.shop_library.utils.ABRegUtil;
import com.albeza.shop_library.view.LabelEditText;
import com.albeza.shop_library.view.TitleBar;
import com.squareup.okhttp.Request;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class CardManagerAuthActivity extends BaseActivity implements View.OnClickListener {


    private TitleBar titleBar;
    private LabelEditText lrt_cardNo;
    private LabelEditText lrt_name;
    private LabelEditText lrt_idCardNo;
    private LabelEditText lrt_phone;
    private EditText et_smsCode;
    private Button btn_startTesting, btn_getSmsCode;
    private CountDownTimer mCountDownTimer;
    /**
     * Flips to false after the first code request and is never reset here, so it stays false until
     * the activity is recreated.
     */
    private boolean isSms = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_manager_auth2;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.title_bar);
        lrt_cardNo = getViewById(R.id.lrt_card_no);
        lrt_name = getViewById(R.id.lrt_name);
        lrt_idCardNo = getViewById(R.id.lrt_id_card_no);
        lrt_phone = getViewById(R.id.lrt_phone);
        et_smsCode = getViewById(R.id.et_sms_code);
        btn_getSmsCode = getViewById(R.id.btn_get_sms_code);
        btn_startTesting = getViewById(R.id.btn_start_testing);
        // Counts down 60 s in 1 s ticks. onTick shows whole seconds left, e.g. 59999 ms / 1000 =
        // 59 shows "59s". onFinish restores the label, re-enables the button and swaps back to the
        // selectable background.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_getSmsCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                btn_getSmsCode.setText(getString(R.string.auth_code));
                btn_getSmsCode.setEnabled(true);
                btn_getSmsCode.setBackground(getResDrawable(R.drawable.next_btn_smsbg_select));
            }
        };
    }

    @Override
    protected void eventOnClick() {

        btn_getSmsCode.setOnClickListener(this);
        btn_startTesting.setOnClickListener(this);
        // When the card field gains focus, any existing number is wiped, so the user retypes the
        // whole card number rather than editing it.
        lrt_cardNo.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String cardNumber = lrt_cardNo.getEditContent();
                    if (!TextUtils.isEmpty(cardNumber)) {
                        lrt_cardNo.setEditContent("");
                    }
                }
            }
        });

    }


    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one toast for it.
     * Returns true only when no check fails.
     */
    private boolean checkWidget() {
        boolean valid = false;
        if (TextUtils.isEmpty(lrt_cardNo.getEditContent())) {
            showToast("请输入认证卡号");

        } else if (TextUtils.isEmpty(lrt_name.getEditContent())) {
            showToast("请输入持卡人姓名");

        } else if (CardTools.getInstance().checkCard(lrt_idCardNo.getEditContent())) {
            showToast("请输入正确身份证号");

        } else if (!ABRegUtil.matches(lrt_phone.getEditContent(), "^[1][0-9]+\\d{9}")) {
            showToast("请输入正确手机号");

        } else if (TextUtils.isEmpty(et_smsCode.getText().toString())) {
            showToast("请输入验证码");

        } else {
            valid = true;
        }
        return valid;
    }


    private void realAuthPosApi() {
        final String cardNumber = lrt_cardNo.getEditContent();
        // Sends the fields as typed, except that a lowercase x in the ID number is upper-cased and
        // the code is trimmed. On success the server text is toasted and the activity finishes; on
        // failure showErrorMessage displays the message.
        RealAuthPosApiBuilder.with()
                .setTag("RealAuthPosApiBuilder")
                .setCardNo(cardNumber)
                .setIdCard(lrt_idCardNo.getEditContent().replace("x", "X"))
                .setRealName(lrt_name.getEditContent())
                .setMobile(lrt_phone.getEditContent())
                .setVerifyCode(et_smsCode.getText().toString().trim())
                .setResultCallBack(new RealAuthPosApiBuilder.ResultCallBack() {
                    @Override
                    public void onSucceed(Object tag, String data) {
                        showToast(data);
                        finish();
                    }

                    @Override
                    public void onFailure(Object tag, String msg) {
                        showErrorMessage(msg);
                    }
                })
                .build()
                .start();
    }

    private void showErrorMessage(@NonNull String msg) {
        // Builds a single-button dialog for the authentication prompt; the button's listener does
        // nothing itself.
        CustomDialog singleCustomDialog = DialogUtil.getOneCustomDialog(mContext, "认证提示", msg, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        singleCustomDialog.show();
    }

    private void getPosAuthListApi() {
        // Asks for a page of size 1 and reads only the first entry. A null or empty list returns
        // early, and failure toasts the message.
        GetPosAuthListApiBuilder.with()
                .setPageSize("1")
                .setTag("PosAuthListApiBuilder")
                .setResultCallBack(new GetPosAuthListApiBuilder.ResultCallBack() {
                    @Override
                    public void onSucceed(Object tag, List<PosAuthInfo.BodyBean.ContentBean> contentBeanList) {
                        if (contentBeanList == null || contentBeanList.isEmpty()) {
                            return;
                        }
                        PosAuthInfo.BodyBean.ContentBean bean = contentBeanList.get(0);

                    }

                    @Override
                    public void onFailure(Object tag, String msg) {
                        showToast(msg);
                    }
                }).build().start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_sms_code:
                if (ABRegUtil.matches(lrt_phone.getEditContent(), "^[1][0-9]+\\d{9}")) {
                    // The countdown starts and the button is disabled before the request goes out,
                    // so further taps send no code until onFinish re-enables it.
                    mCountDownTimer.start();
                    btn_getSmsCode.setEnabled(false);
                    btn_getSmsCode.setBackground(getResDrawable(R.drawable.next_btn_smsbg_unselect));
                    userSmsValidateApi();
                } else {
                    showToast("请输入正确手机号");
                    return;
                }
                break;
            case R.id.btn_start_testing:
                if (checkWidget()) {
                    // Starts the countdown only while the code button is still enabled, so
                    // submitting does not restart a countdown begun by the code button.
                    if (btn_getSmsCode.isEnabled()) mCountDownTimer.start();
                    realAuthPosApi();
                }
                break;
        }
    }

    private void userSmsValidateApi() {
        String orderNO = "";
        // The order number is a 14-digit yyyyMMddHHmmss timestamp followed by three random digits
        // from createRandom, 17 characters in all.
        orderNO = TimeUtil.getCurrentTime("yyyyMMddHHmmss") + createRandom(3);
        Map<String, String> params = ApiUtil.getParams();
        params.put("bizCode", "00");
        params.put("bizName", "PURCHASE");
        params.put("orderNo", orderNO);
        params.put("cardNo", lrt_cardNo.getEditContent());
        params.put("mobile", lrt_phone.getEditContent());
        params.put("type", "100031");
        // first request goes out as a text message, later ones as a voice message
        if (isSms) {
            params.put("smsType", "sms");
            isSms = false;
        } else {
            params.put("smsType", "vsms");
        }
        params.put("merchantNo", UserData.getInstance().getMerchantNo());
        // The URL is passed again as the request tag, and onDestroy cancels requests by that URL.
        // A response whose header is not succeeded toasts its error message.
        OkHttpClientManager.postAsyn(ApiUtil.ver_mobile_code_url, params, new OkHttpClientManager.ResultCallback<JsonHeader>() {

            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(JsonHeader response) {
                if (!response.getHeader().getSucceed()) {
                    showToast(response.getHeader().getErrMsg());
                }
            }
        }, ApiUtil.ver_mobile_code_url);
    }

    /**
     * Builds a string of num decimal digits, each 0–9 from a new Random. Leading zeros are kept,
     * e.g. num 3 can give "047", and num 0 or less returns an empty string.
     */
    public static String createRandom(int num) {
        String digits = "";
        Random random = new Random();
        for (int i = 0; i < num; i++) {
            digits += random.nextInt(10);
        }
        return digits;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpClientManager.cancel(ApiUtil.ver_user_url);
        OkHttpClientManager.cancel(ApiUtil.ver_mobile_code_url);
    }
}
