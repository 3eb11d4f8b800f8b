/*
 * Takes a card PIN from a grid input and, once the PIN reaches full length, RSA-encrypts it and
 * posts a card-swipe payment built from the incoming bundle and the card info map. If
 * MyApplication holds no public key yet, getPubDataApi fetches one first and then runs the same
 * encrypt-and-submit path. A successful payment leads to uploading the signature picture, renamed
 * to the server's order id, with a limited number of retries. Every outcome of the payment or
 * upload ends on TradeDetailActivity with the shared bundle. The fields pwd, encPwd and uploadTime
 * are shared across these asynchronous callbacks.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.albeza.box.alipay.TimeUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.EncRSA;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.SwipeTradeModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.RandomUtils;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABFileUtil;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.gridpasswordview.GridPasswordView;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入密码
 */

public class InputPwdActivity extends BaseActivity {
    private GridPasswordView gridPasswordView;
    private Map<String, String> cardInfo;
    /**
     * Set either directly in onMaxLength or after the public key arrives; swipeCardApi sends it as
     * cardPwd and also feeds it into the transMac input.
     */
    private String encPwd;// RSA加密密码 后的数据
    /**
     * Kept as a field so the getPubDataApi callback can encrypt the PIN after the key request
     * returns.
     */
    private String pwd;// 密码
    /**
     * Retry budget for the signature upload. Each failure that offers a retry takes one off, and a
     * failure at 0 goes straight to the detail page. Starting from 3, the first call plus three
     * retries gives at most four upload attempts.
     */
    private int uploadTime = 3;
    private String orderId;
    private CustomDialog mCustomDialog;
    // 支付密钥：orderId_key
    private long orderIdKeyBefore;
    /**
     * Used only inside the hmac input string and never sent as a parameter itself.
     */
    private long orderIdKeyAfter;
    private TitleBar titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_pwd;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        gridPasswordView = (GridPasswordView) getViewById(R.id.pswView);
        gridPasswordView.setPasswordVisibility(false);// 隐藏密码
        // Must be non-null, because swipeCardApi reads trackMsg, divNo and transTime from it and
        // copies every entry into the request.
        cardInfo = (Map<String, String>) bundle.getSerializable("cardinfo");
        orderId = bundle.getString("orderId");
        // A missing or non-numeric billno makes Long.parseLong throw NumberFormatException, so the
        // caller must pass digits.
        orderIdKeyBefore = Long.parseLong(bundle.getString("billno"));
        // Adds a fixed constant to billno; for example, a billno of 100 gives 20181918.
        orderIdKeyAfter = orderIdKeyBefore + 20181818;
        LogUtils.d("计算之后的orderIdKey=" + orderIdKeyAfter);
        setCancelable(false);
    }

    @Override
    protected void eventOnClick() {
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            @Override
            public void onChanged(String psw) {
                LogUtils.d("pwd changed");
            }

            @Override
            public void onMaxLength(String psw) {
                LogUtils.d("onMaxLength");
                // Fires only when the grid is full, so a partly typed PIN is never encrypted or
                // sent.
                pwd = psw;
                try {
                    // With no cached key, encryption waits until getPubDataApi stores one; its
                    // callback then encrypts and submits.
                    if (TextUtils.isEmpty(MyApplication.publicKey)) {
                        // 为空则去获取公钥
                        getPubDataApi();
                    } else {
                        // 不为空则使用公钥加密
                        encPwd = EncRSA.EncPass(pwd);
                        showProgressDialog();
                        swipeCardApi();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("加密出错");
                    // An encryption failure aborts the payment and calls AllUtils.finishActivity
                    // without reaching the detail page.
                    AllUtils.finishActivity();
                }

            }
        });
    }

    /**
     * 刷卡交易接口
     */
    private void swipeCardApi() {
        Map<String, String> params = ApiUtil.getParams();
        // 判断是否是超级收银台传过来的,是超级收银台传过来的需要添加相应的字段
        if (bundle.containsKey("superGather")) {
            params.put("superGather", "superGather");
        } else {
            if (bundle.containsKey("acqMerchantType")) {
                params.put("acqMerchantType", bundle.getString("acqMerchantType"));
                params.put("acqMerchantNo", bundle.getString("acqMerchantNo"));
            }
        }
        params.put("orderNo", bundle.getString("orderId"));
        params.put("fastGetMoney", bundle.getString("receiveType"));
        params.put("settleId", bundle.getString("bankId"));
        params.put("tradeId", "merGather");
        params.put("amount", bundle.getString("amount"));
        params.put("cardPwd", encPwd);

        // 校验数据的组成：
        // orderIdKeyAfter：billno 加 20181818
        // transMac 前数据：divNo+trackMsg+cardPwd+amount+transTime
        // hmac 前数据：phone+amount+trackMsg+orderIdKeyAfter
        // 各个部分之间无空格

        params.put("billNo", orderIdKeyBefore + ""); //刷卡支付的订单billno
        // 上送二，三磁
        String tempTrackMsg;
        // A null trackMsg is replaced by an empty string. Otherwise Java string concatenation
        // would put the text "null" into both the hmac and the transMac inputs.
        if (null == cardInfo.get("trackMsg")) {
            tempTrackMsg = "";
        } else {
            tempTrackMsg = cardInfo.get("trackMsg");//上送二，三磁
        }
        params.put("trackMsg", tempTrackMsg);
        //MD5之前数据
        String tempHmac = UserData.getUserDataInSP().getPhone() + bundle.getString("amount") + tempTrackMsg + orderIdKeyAfter;
        //MD5之后数据
        String hmac = Md5.encode(tempHmac);
        // The hmac input is phone + amount + track + orderIdKeyAfter, joined without separators.
        // For example, phone 13800000000, amount 100 and an empty track with key 20181918 give
        // 1380000000010020181918.
        LogUtils.d("hmac md5后=" + hmac);
        params.put("hmac", hmac);

        //transMac前数据
        String macData = cardInfo.get("divNo") + tempTrackMsg + encPwd + bundle.getString("amount") + cardInfo.get("transTime");
        // The input is divNo + track + encrypted PIN + amount + transTime, so any change to these
        // values or their order changes the digest.
        String transMac = Md5.encode(macData);
        LogUtils.d("md之后数据：" + transMac);
        params.put("transMac", transMac);

        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // A 14-character yyyyMMddHHmmss timestamp followed by RandomUtils.getRandomNumbers(4).
        params.put("mbsSeqNo", TimeUtil.getCurrentTime("yyyyMMddHHmmss") + RandomUtils.getRandomNumbers(4));
        params.put("loginMobile", UserData.getUserDataInSP().getPhone());
        params.put("transSource", "SUPER_K");
        params.put("act", "hlf");

        // Copied last, so any cardInfo key that matches a parameter set above replaces that value.
        for (Map.Entry<String, String> entry : cardInfo.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }

        LogUtils.d("TAG", "fastGetMoney = " + params.get("fastGetMoney"));

        String url = ApiUtil.swipe_card_url;
        //返现进入时修改URL并添加对应参数
        if (TextUtils.equals("flag_recharge_returns", bundle.getString("intent_flag"))
                || TextUtils.equals("flag_encourage_gold_returns", bundle.getString("intent_flag"))) {
            // The recharge-returns and encourage-gold-returns flows post to the czf URL and add
            // its order and activity ids.
            url = ApiUtil.czf_payment_url;
            params.put("czfOrderNo", bundle.getString("czfOrderId"));
            params.put("activityEntityId", bundle.getString("activityEntityId"));
        }
        //只有url是swipe_card_url时才添加这个参数
        if (ApiUtil.swipe_card_url.equals(url)) {
            // Added only for the plain swipe URL, and it defaults to "0" when the bundle has no
            // such key.
            params.put("isZJX", bundle.getString("ZJX_BUY_INSURANCE_KEY", "0"));
        }

        // The request is tagged with swipe_card_url even when it posts to the czf URL.
        OkHttpClientManager.postAsyn(url, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        showToast("网络异常");
                        AllUtils.finishActivity();
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        LogUtils.d("TAG", "response = " + response);
                        try {
                            SwipeTradeModel model = new Gson().fromJson(response, SwipeTradeModel.class);
                            JsonHeader.HeaderEntity header = model.getHeader();
                            // On success the body is stored as ticket_info, which
                            // intentTradeDetailAct later reads. The signature upload then uses the
                            // server's order id.
                            if (header.getSucceed()) {    // 交易成功，则把小票信息带过去
                                bundle.putSerializable("ticket_info", model.getBody());
                                LogUtils.d("TAG", model.getBody().toString());
                                signUpLoadApi(model.getBody().getOrderId());
                            } else {    // 交易失败也跳转到交易详情页面
                                // A server-side failure still opens the detail page, with status
                                // "failed" and the server message.
                                showToast(header.getErrMsg());
                                bundle.putString("trade_msg", header.getErrMsg());
                                bundle.putString("trade_status", "failed");
                                goActivity(TradeDetailActivity.class, bundle);
                                AllUtils.addActivity(InputPwdActivity.this);
                            }
                        } catch (Exception e) {
                            // Any parsing problem, such as a missing header or body, is shown as a
                            // failed trade with the generic resolve_failed text.
                            bundle.putString("trade_msg", getString(R.string.resolve_failed));
                            bundle.putString("trade_status", "failed");
                            goActivity(TradeDetailActivity.class, bundle);
                            AllUtils.addActivity(InputPwdActivity.this);
                        }
                    }
                }, ApiUtil.swipe_card_url);
    }

    /**
     * 签名照上传接口
     *
     * @param orderId
     */
    private void signUpLoadApi(final String orderId) {
        showProgressDialog();
        try {    // 更改图片名称为服务器返回的订单号
            // The signature was saved under the bundle's orderId and is renamed to the server's
            // orderId. On a retry the source file no longer exists, so renameTo returns false and
            // the file already at newPath is uploaded.
            String signPicPath = ABFileUtil.SD_CARD_PATH + SignActivity.signPic + bundle.getString("orderId") + ".png";
            String newPath = ABFileUtil.SD_CARD_PATH + SignActivity.signPic + orderId + ".png";
            bundle.putString("signPicPath", newPath);    // 将签名路径带到交易详情页面
            File file = new File(signPicPath);
            String fileName = orderId;
            file.renameTo(new File(newPath));
            File f = new File(newPath);
            LogUtils.d("TAG", "filename = " + fileName);
            OkHttpClientManager.postAsyn(ApiUtil.sign_up_load_url, f, fileName,
                    new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            LogUtils.d("签名照上传失败");
                            dismissProgressDialog();
                            // Once the retry budget reaches 0, a failure still opens the detail
                            // page as a success, because the payment itself has already gone
                            // through.
                            if (uploadTime == 0) {
                                intentTradeDetailAct();
                            } else {
                                uploadTime--;
                                mCustomDialog = new CustomDialog(mContext);
                                mCustomDialog.setCancelable(false);
                                mCustomDialog.setMessage("网络异常02")
                                        .setPositiveButton("重试", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A retry re-runs the whole rename and upload with
                                                // the same server order id.
                                                signUpLoadApi(orderId);
                                            }
                                        })
                                        .show();
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgressDialog();
                            LogUtils.d("TAG", "response = " + response);
                            JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
                            if (header.getHeader().getSucceed()) {
                                LogUtils.d("签名照上传成功");
                                // signPath carries the order id, not a file path; the file path
                                // travels separately as signPicPath.
                                bundle.putString("signPath", orderId);
                                bundle.putString("trade_status", "success");
                                Intent intent = new Intent(mContext, TradeDetailActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                // A rejected upload follows the same retry budget as a network
                                // error, showing the server's error text instead.
                                if (uploadTime == 0) {
                                    intentTradeDetailAct();
                                } else {
                                    uploadTime--;
                                    mCustomDialog = new CustomDialog(mContext);
                                    mCustomDialog.setCancelable(false);
                                    mCustomDialog
                                            .setMessage(header.getHeader().getError())
                                            .setPositiveButton("重试", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    signUpLoadApi(orderId);
                                                }
                                            })
                                            .show();
                                }
                            }
                        }
                    }, ApiUtil.sign_up_load_url);
        } catch (IOException e) {
            e.printStackTrace();
            dismissProgressDialog();
            // If the file post throws an IOException, the upload is skipped and the detail page
            // opens as a successful trade.
            intentTradeDetailAct();
        }
    }

    /**
     * 跳转到交易详情页面
     */
    private void intentTradeDetailAct() {
        // Relies on ticket_info set by a successful swipe response, so it is valid only on the
        // success path.
        bundle.putString("signPath", ((SwipeTradeModel.BodyEntity) bundle.getSerializable("ticket_info")).getOrderId());
        bundle.putString("trade_status", "success");
        Intent intent = new Intent(mContext, TradeDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 获取登录密钥公钥 用于密码加密
     */
    private void getPubDataApi() {
        Map<String, String> params = ApiUtil.getParams();
        // The app number from ConfigPorperties tells the server which app the key is for.
        params.put("appType", ConfigPorperties.getInstance().getAppNo());
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_pub_data, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                LogUtils.d("getPubData  onError : ");
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("response  : " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject header = object.getJSONObject("header");
                    if (header.getBoolean("succeed")) {
                        // 保存公钥信息
                        MyApplication.publicKey = object.getString("loginPubkey");
                        try {
                            // 把新加密的密码赋值给encPwd
                            encPwd = EncRSA.EncPass(pwd);
                            // The dialog stays open across the key fetch and the payment, since
                            // only the error branches here dismiss it.
                            showProgressDialog();
                            // 再次调接口
                            swipeCardApi();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("加密出错");
                            AllUtils.finishActivity();
                        }
                    } else {
                        // On a rejected key request the user stays on this screen and can re-enter
                        // the PIN to try again.
                        showToast(header.getString("errMsg"));
                        dismissProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.get_pub_data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
