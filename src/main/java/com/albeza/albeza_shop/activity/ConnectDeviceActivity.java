/*
 * Connects a card reader and, when opened from the collect-payment flow, continues straight to
 * card payment. The screen reads its intent flag once and checks the shared PayManger's connection
 * state; if no device is connected it opens the device-picker dialog at once. When the dialog
 * reports a connection, the activity shows the device and KSN, and in collect mode it requests a
 * gathering code. It then passes the response to goCardActivity, which opens CardActivity and
 * closes this screen.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.UINotifyListener;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.dialog.DeviceDialog;
import com.albeza.albeza_shop.model.GatherCodeInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.Constans;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Map;

/**
 * 连接机具：选择已配对的刷卡器连接签到；intent_flag 为 connect_go_swipe 时连接后继续收款
 */
public class ConnectDeviceActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView tv_deviceState;
    private DeviceDialog mDeviceDialog;
    /**
     * Shared reader manager taken from the application, so connection state and KSN are the same
     * as on other screens that use it.
     */
    PayManger payManger;
    /**
     * Empty when no bundle was passed; only a match with Constans.CONNECT_GO_SWIPE makes a
     * successful connection continue to payment.
     */
    private String intentFlag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_device;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        tv_deviceState = (TextView) getViewById(R.id.tv_device_state);
        // bundle comes from BaseActivity and is null-checked here, so intentFlag is never null
        // when bundle is absent.
        intentFlag = bundle == null ? "" : bundle.getString("intent_flag");
        payManger = MyApplication.getInstance().getPayMangerUtil().getPayManger();
        // A device connected earlier keeps its KSN on screen without reconnecting.
        if (payManger.isDeviceConnected()) {
            tv_deviceState.setText("已连接设备，KSN：" + payManger.getKsn());
        }
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_connect, this);
        // The right title button opens the device update screen only for a connected reader,
        // because the update works against the current connection.
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                if (payManger.isDeviceConnected()) {
                    goActivity(DeviceUpdateProgressAct.class);
                } else {
                    showToast("请先连接设备");
                }
            }
        });
        // Opens the picker on entry when nothing is connected, so the user does not have to tap
        // the connect button first.
        if (!payManger.isDeviceConnected()) {
            showDeviceDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:
                showDeviceDialog();
                break;
        }
    }

    /**
     * Creates the dialog once and reuses it, so the listener is registered only one time; the
     * isShowing check keeps a second tap from showing it twice.
     */
    private void showDeviceDialog() {
        if (mDeviceDialog == null) {
            mDeviceDialog = new DeviceDialog(mContext);
            mDeviceDialog.setConnectListener(new UINotifyListener() {
                @Override
                public void onUINotify(int what, Object obj) {
                    // obj is the connected device's label as given by the dialog; what is ignored,
                    // and every notification is treated as a successful connection.
                    tv_deviceState.setText("已连接设备：" + obj + "\nKSN：" + payManger.getKsn());
                    showToast("设备连接成功");
                    if (TextUtils.equals(Constans.CONNECT_GO_SWIPE, intentFlag)) {
                        // This branch is reached only when intentFlag came from a non-null bundle,
                        // so reading pay_source from the same bundle is reached only in that case.
                        getGatherCodeApi(bundle.getString("pay_source"));
                    }
                }
            });
        }
        if (!mDeviceDialog.isShowing()) {
            mDeviceDialog.show();
        }
    }

    /**
     * 同首页收款：取收款码后进入刷卡收款页面
     */
    private void getGatherCodeApi(final String source) {
        // The source chosen on the earlier screen, together with the reader KSN, is sent so the
        // server can issue a code for this reader.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("source", source);
        params.put("sn", payManger.getKsn());
        OkHttpClientManager.postAsyn(ApiUtil.get_gather_code_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(final String response) {
                LogUtils.d("getGatherCodeApi response = " + response);
                dismissProgressDialog();
                try {
                    // The header is parsed with Gson to get succeed and errMsg, while the body is
                    // read with JSONObject; a parse failure falls to the catch and is only logged,
                    // and no toast is shown.
                    JsonHeader.HeaderEntity header = new Gson().fromJson(response, JsonHeader.class).getHeader();
                    if (header.getSucceed()) {
                        JSONObject body = new JSONObject(response).getJSONObject("body");
                        // When t0_turn_t1 is "1", the user must confirm the server's msg before
                        // paying; any other value goes straight to card payment.
                        if ("1".equals(body.getString("t0_turn_t1"))) {
                            CustomDialog dialog = new CustomDialog(mContext);
                            dialog.setTitles("温馨提示").setMessage(body.getString("msg"));
                            dialog.setPositiveButton("马上就刷", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goCardActivity(response, source);
                                }
                            });
                            // The negative button does nothing further, so the user stays on this
                            // screen with the reader still connected.
                            dialog.setNegativeButton("挥泪离去", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            dialog.show();
                        } else {
                            goCardActivity(response, source);
                        }
                    } else {
                        showToast(header.getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("getGatherCodeApi() " + getString(R.string.exception_getdata));
                }
            }
        });
    }

    /**
     * The raw response is parsed again here, so a missing settleMent makes the outer catch log the
     * error and leaves the screen open without navigating.
     */
    private void goCardActivity(String response, String source) {
        try {
            JSONObject body = new JSONObject(response).getJSONObject("body");
            Bundle cardBundle = new Bundle();
            cardBundle.putString("settleMent", body.getString("settleMent"));
            cardBundle.putString("intent_flag", Constans.CONNECT_GO_SWIPE);
            cardBundle.putString("pay_source", source);
            // The inner try isolates optional fields: if isShow, appCheck or the ladder cannot be
            // read, all three are reset to "0", "0" and null, which overwrites any of them already
            // put.
            try {
                GatherCodeInfo mGatherCodeInfo = new Gson().fromJson(response, GatherCodeInfo.class);
                cardBundle.putString("ZJX_IS_SHOUW", body.getString("isShow"));
                cardBundle.putString("ZJX_APPCHECK", body.getString("appCheck"));
                cardBundle.putSerializable("ZJX_LADDER", (Serializable) mGatherCodeInfo.getBody().getZjxladder());
            } catch (Exception e) {
                cardBundle.putString("ZJX_IS_SHOUW", "0");
                cardBundle.putString("ZJX_APPCHECK", "0");
                cardBundle.putSerializable("ZJX_LADDER", null);
            }
            goActivity(CardActivity.class, cardBundle);
            // Finishing after the launch means Back from CardActivity does not return to this
            // screen.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("goCardActivity " + e.getMessage());
        }
    }
}
