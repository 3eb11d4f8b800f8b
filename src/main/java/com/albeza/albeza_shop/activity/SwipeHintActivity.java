/*
 * Runs one card swipe on the reader held by the application-wide PayManger, shows its progress,
 * then sends the card data for authentication and moves on to the next screen. initView reads the
 * amount, device name and intent_flag from the inherited bundle. eventOnClick gets the PayManger,
 * registers the listener and starts the swipe. In the listener, event 9 advances the progress bar,
 * event 8 stores the card map and goes on to swipeOkOperation and swipeAuthApi, and any other
 * event resets progress and closes the screen. For the two recharge intent flags, leaving goes
 * through an exit dialog. While that dialog is up, a finished swipe is held in isSwipeOk and
 * replayed if the user cancels.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.UINotifyListener;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.dialog.DeviceDialog;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 刷卡页面
 */
public class SwipeHintActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private ProgressBar progress;

    /**
     * Progress starts at 4 of 8 steps. Each in-progress event adds one step, and the bar shows
     * intProgress*100/intTotalProgress with integer division, so the first event gives 5*100/8 =
     * 62.
     */
    int intProgress = 4;
    int intTotalProgress = 8;
    private Button btn_connectAgain;
    private TextView tv_deviceName;
    private ImageView iv_swipeHint;
    private AnimationDrawable swipeAnim;

    String money = "";
    boolean isFlag = false;
    private CustomDialog exitDialog;
    PayManger payManger;
    boolean isSwiping = true;
    Map<String, String> cardInfo;
    /**
     * Set when the user leaves on purpose, so a later failure event neither shows a toast nor
     * calls finish a second time.
     */
    boolean isBack = false;
    private DeviceDialog mBlueDeviceDialog;
    /**
     * True while the exit dialog is showing. During that time the success path is deferred and
     * failure events do not toast or finish.
     */
    boolean isShowExitDialog = false;
    private String intentFlag;
    /**
     * Remembers a success that arrived while the exit dialog was up, so the dialog's cancel button
     * can resume it.
     */
    boolean isSwipeOk = false;

    UINotifyListener listener = new UINotifyListener() {
        @Override
        public void onUINotify(int what, Object obj) {
            LogUtils.d("what=" + what + (obj instanceof String ? "obj=" + obj : ""));
            if (what == 9) {// 刷卡进行中
                isSwiping = true;
                intProgress++;
                int tempPrg = intProgress * 100 / intTotalProgress;
                LogUtils.d("tempPrg=" + tempPrg);
                progress.setProgress(tempPrg);
            } else if (what == 8) {// 刷卡成功
                // obj must be a Map<String, String> of card fields; it is kept for swipeAuthApi.
                cardInfo = (Map<String, String>) obj;

                isSwipeOk = true;

                if (!isShowExitDialog) {
                    swipeOkOperation();
                }
            } else {
                isSwiping = false;
                intProgress = 0;
                progress.setProgress(intProgress);
                if (!isBack && !isShowExitDialog) {
                    // On this path obj must be the error message String.
                    showToast((String) obj);
                    finish();
                }
                // After any failure this screen stops listening until startSwipe starts a new
                // swipe, so later events from payManger are not delivered here.
                payManger.removeUINotifyListener(listener);
            }
        }
    };

    /**
     * 刷卡成功后操作
     */
    private void swipeOkOperation() {
        // Both flags are cleared so a replay from the exit dialog cannot run twice. The card map
        // is stored in the bundle that later screens receive.
        isSwiping = false;
        isSwipeOk = false;
        bundle.putSerializable("cardinfo", (Serializable) cardInfo);
        AllUtils.addActivity(this);
        // Cards marked "No" add 3 steps and all others add 1. For example, with no in-progress
        // events, 4 becomes 7 (7*100/8 = 87) for a "No" card and 5 (62) otherwise. The counter is
        // then reset to 0.
        if ("No".equals(cardInfo.get("isICcard"))) {
            intProgress += 3;
        } else {
            intProgress += 1;
        }
        int tempPrg = intProgress * 100 / intTotalProgress;
        progress.setProgress(tempPrg);
        intProgress = 0;
        swipeAuthApi();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_swipe_hint;
    }

    @Override
    protected void initView() {
        if (bundle != null) {
            money = bundle.getString("amount");
            isFlag = bundle.getBoolean("RechargeOrderActivity2", false);
        }

        titleBar = (TitleBar) getViewById(R.id.title_bar);

        progress = (ProgressBar) getViewById(R.id.progress);

        btn_connectAgain = (Button) getViewById(R.id.btn_connect_again);
        tv_deviceName = (TextView) getViewById(R.id.tv_device_name);
        String deviceName = bundle.getString("deviceName");
        if (!TextUtils.isEmpty(deviceName)) {
            tv_deviceName.setText("连接的设备：" + deviceName);
        }

        iv_swipeHint = (ImageView) getViewById(R.id.iv_swipe_hint);
        // The layout's drawable must be an AnimationDrawable for this cast. It runs between
        // onStart and onStop.
        swipeAnim = (AnimationDrawable) iv_swipeHint.getDrawable();

        intentFlag = bundle.getString("intent_flag");
    }

    @Override
    protected void eventOnClick() {
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these two flags ask for confirmation; every other entry cancels the swipe
                // and closes the screen at once.
                if (TextUtils.equals("flag_recharge_returns", intentFlag) || TextUtils.equals("flag_encourage_gold_returns", intentFlag)) {
                    showExitDialog();
                } else {
                    isBack = true;
                    payManger.cancelswiperCard();
                    finish();
                }
            }
        });

        btn_connectAgain.setOnClickListener(this);

        // payManger is assigned here, before startSwipe and before any back handling, onClick or
        // onDestroy uses it.
        payManger = MyApplication.getInstance().getPayMangerUtil().getPayManger();
        payManger.addUINotifyListener(listener);

        startSwipe();


    }

    /**
     * 开始刷卡
     */
    private void startSwipe() {
        // Added again on every start because the failure path removes the listener. This lets a
        // retry after reconnecting or after an authentication result receive events.
        payManger.addUINotifyListener(listener);
        HashMap<String, String> data = new HashMap<>();
        data.put("money", money);
        data.put("md5", money);
        // Only the "YS" key channel sends the device type and the YS merchant number.
        if (TextUtils.equals(UserData.getUserDataInSP().getKeyChannel(), "YS")) {
            data.put("device_type", "YS");
            data.put("YSmerchantNo", UserData.getUserDataInSP().getYSmerchantNo());//ys
        }
        payManger.swiperCard(data);
        isSwiping = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect_again:
                // The device chooser opens only when no PayManger is set or the device reports it
                // is not connected.
                if (payManger != null && payManger.isDeviceConnected()) {
                    showToast("设备已连接");
                } else {
                    showDeviceDialog();
                }
                break;
        }
    }

    /**
     * 弹出设备选择对话框
     */
    private void showDeviceDialog() {
        // Created once and reused. Its connect callback shows the chosen device name and starts a
        // new swipe on it.
        if (mBlueDeviceDialog == null) {
            mBlueDeviceDialog = new DeviceDialog(mContext);
            mBlueDeviceDialog.setConnectListener(new UINotifyListener() {
                @Override
                public void onUINotify(int what, Object obj) {
                    tv_deviceName.setText("连接的设备：" + obj);
                    startSwipe();
                }
            });
        }
        if (!mBlueDeviceDialog.isShowing()) {
            mBlueDeviceDialog.show();
        }
    }

    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new CustomDialog(mContext);
            // Because it is not cancelable, only the two buttons close it; each of them updates
            // isShowExitDialog or ends the screen.
            exitDialog.setCancelable(false);
            exitDialog.setTitles(getString(R.string.warm_hint_2))
                    .setMessage(getString(R.string.is_cancel_recharge))
                    .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isShowExitDialog = false;
                            // A swipe that succeeded while the dialog was open continues into
                            // authentication now.
                            if (isSwipeOk) {
                                swipeOkOperation();
                            }
                        }
                    })
                    .setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancels the swipe and clears the bundle. It then returns to
                            // RechargeActivity for flag_recharge_returns and to
                            // SuperRebateActivity for the other flag; CLEAR_TOP closes any screens
                            // above an existing instance of the target.
                            isBack = true;
                            payManger.cancelswiperCard();
                            bundle.clear();
                            if (TextUtils.equals("flag_recharge_returns", intentFlag)) {
                                Intent intent = new Intent(mContext, RechargeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(mContext, SuperRebateActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            finish();
                        }
                    });
        }
        if (!exitDialog.isShowing()) {
            isShowExitDialog = true;
            exitDialog.show();
        }
    }

    /**
     * 鉴权
     */
    private void swipeAuthApi() {
        Map<String, String> params = ApiUtil.getParams();
        // With no card number, only a toast appears: no request is sent and the screen stays open.
        if (TextUtils.isEmpty(cardInfo.get("cardNo"))) {
            showToast("刷卡数据异常");
        } else {
            String msg = "";
            // Every card field is copied into the request. The amount, cardNo, isIccard and
            // merchantNo put afterwards replace any card fields with the same keys.
            for (Map.Entry<String, String> e : cardInfo.entrySet()) {
                // 只记录字段名，不记录卡数据
                msg += e.getKey() + ";";
                params.put(e.getKey(), e.getValue());
            }
            LogUtils.d("TAG", "msg = " + msg);

            String cardNo = cardInfo.get("cardNo");

            params.put("amount", money);
            params.put("cardNo", cardNo);
            // The value is "true" only when isICcard is exactly "Yes"; a missing value sends
            // "false".
            params.put("isIccard", "Yes".equals(cardInfo.get("isICcard")) ? "true" : "false");
            params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());//获取最新的商家编号

            OkHttpClientManager.postAsyn(ApiUtil.swipe_auth_url, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    dismissProgressDialog();
                    showToast(getString(R.string.network_err));
                }

                @Override
                public void onResponse(String response) {
                    dismissProgressDialog();
                    LogUtils.d("swipeAuthApi : response = " + response);
                    try {
                        Gson gson = new Gson();
                        JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                        if (!jsonHeader.getHeader().getSucceed()) {
                            showToast(jsonHeader.getHeader().getErrMsg());
                        } else {
                            JSONObject jsonObject = new JSONObject(response).getJSONObject("body");
                            // body.cardBin must be a JSON object. Its cardType goes into the
                            // bundle on both the validation and the direct path.
                            JSONObject cardbin = (JSONObject) jsonObject.get("cardBin");
                            bundle.putString("cardType", cardbin.getString("cardType"));
                            boolean mustValidate = jsonObject.getBoolean("mustValidate");
                            // When validation is required, the bank details are added and the user
                            // chooses between the authentication screen and closing. Otherwise the
                            // bundle goes straight to SignActivity.
                            if (mustValidate) {
                                bundle.putString("cardNo", cardbin.getString("cardNo"));
                                bundle.putString("bankName", cardbin.getString("bankName"));
                                CustomDialog customDialog = new CustomDialog(mContext);
                                customDialog.setTitles("认证提示");
                                customDialog.setMessage("为了您用卡安全，此次交易需要进行安全认证。");
                                customDialog.setPositiveButton("进行认证", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        customDialog.dismiss();
                                        goActivityForResult(RealAuthenticationActivity.class, bundle, 0);
                                        finish();
                                    }
                                });
                                customDialog.setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        customDialog.dismiss();
                                        finish();
                                    }
                                });
                                customDialog.show();
                            } else {
                                goActivity(SignActivity.class, bundle);
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        // Any parse error, such as a missing body or cardBin, leaves the user on
                        // this screen with a toast.
                        showToast("请求数据异常");
                        e.printStackTrace();
                    }
                }
            }, ApiUtil.swipe_auth_url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK starts a fresh swipe.
        if (resultCode == RESULT_OK) {
            startSwipe();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // For the two recharge flags the back key is consumed and the exit dialog appears.
                // Otherwise the swipe is cancelled, and the default handling then closes the
                // screen.
                if (TextUtils.equals("flag_recharge_returns", intentFlag) || TextUtils.equals("flag_encourage_gold_returns", intentFlag)) {
                    showExitDialog();
                    return true;
                } else {
                    isBack = true;
                    payManger.cancelswiperCard();
                }
                return super.onKeyDown(keyCode, event);
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        swipeAnim.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        swipeAnim.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The PayManger belongs to the application object and outlives this screen. Removing the
        // listener stops it from calling back into a destroyed activity.
        payManger.removeUINotifyListener(listener);
    }

}
