/*
 * Shows the merchant's rebate balance, a sign-in button and a list of recharge coupon records. The
 * balance appears at once from the cached "key_bonuscount" preference. It is then fetched from the
 * server on every onResume and on each local sign-success broadcast, and each fetch writes the
 * cache again. The record list is requested once from initView, and only when
 * AllUtils.isHaveBuyGLJ is true; empty or failed loads show the empty placeholder and hide the
 * encourage label. Signing is gated first by the shared SignDialogUtil.remaining counter and then
 * by the merchant status check. The receiver registered in initView is released in onDestroy.
 */
package com.albeza.albeza_shop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.RechargeAdapter2;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.dialog.RechargeTipDialog;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.Recharge;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.sign.SignDialogUtil;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.AnimationTextView;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class SuperRebateActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView ll_sign;
    private AnimationTextView moneyTv;
    private LinearLayout layout_gmjl;
    private LinearLayout layout_dkjl;
    private ListView listView;
    private LinearLayout ll_empty;
    private RechargeAdapter2 rebateAdapter;


    // 刷新UI 接收广播
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the sign-success action does anything here; the other action added to the
            // filter reaches onReceive and is ignored.
            if ("com.cn.albeza.sign.succ".equals(action)) {
                // A zero remaining count means today's sign-ins are used up, so the label changes
                // too. The balance is fetched again either way.
                if (SignDialogUtil.remaining == 0) {
                    ll_sign.setText("已签到");
                }
                getBonusCount();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_super_rebate;
    }

    @Override
    protected void initView() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cn.albeza.sign.succ");
        intentFilter.addAction("com.albeza.albeza_shop.activity.MessageActivity");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);


        titleBar = (TitleBar) getViewById(R.id.title_bar);

        moneyTv = (AnimationTextView) getViewById(R.id.tv_rebate_money);
        // The cached value comes from the last successful getBonusCount and defaults to "0.00". It
        // is shown before the network refresh so the balance is never blank.
        String money = MathUtil.twoNumber(PreferenceUtils.getStringParam("key_bonuscount", "0.00"));
        // Positive amounts use the counting animation; "0.00" and other non-positive values are
        // set as plain text.
        if (!TextUtils.isEmpty(money) && Float.parseFloat(money) > 0) {
            moneyTv.setTextAnimation(Float.parseFloat(money));
        } else {
            moneyTv.setText(money);
        }

        ll_sign = (TextView) getViewById(R.id.ll_sign);
        ll_sign.setOnClickListener(this);

        getViewById(R.id.tv_explain).setOnClickListener(this);
        // The sign button and encourage label stay visible only when the stored flag is exactly
        // "1"; a null flag also hides them, because "1".equals(null) is false.
        if (!"1".equals(UserData.getUserDataInSP().getShowSuperRebate()) ){//审核通过以后就可以显示
            ll_sign.setVisibility(View.GONE);
            getViewById(R.id.tv_get_encourage).setVisibility(View.GONE);
        }

        ll_empty = (LinearLayout) getViewById(R.id.ll_empty);

        layout_gmjl = (LinearLayout) getViewById(R.id.layout_gmjl);
        layout_dkjl = (LinearLayout) getViewById(R.id.layout_dkjl);
        layout_gmjl.setOnClickListener(this);
        layout_dkjl.setOnClickListener(this);

        listView = (ListView) getViewById(R.id.listView);
        rebateAdapter = new RechargeAdapter2(mContext);
        listView.setAdapter(rebateAdapter);

        // Without this condition being true, no record request is made and the encourage label is
        // hidden, so the list stays empty.
        if (AllUtils.isHaveBuyGLJ(mContext)) {//购买
            selectCollectionRecord();
        } else {
            getViewById(R.id.tv_get_encourage).setVisibility(View.GONE);
        }

    }

    @Override
    protected void eventOnClick() {
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                // 返现明细
                goActivity(IncomeDetailsActivity.class);
            }
        });
    }

    /**
     * 查询领取激励金记录
     */
    private void selectCollectionRecord() {
        // Sends the merchant number with couponCode "6". The progress dialog opened here is
        // dismissed in both callbacks.
        Map<String, String> params = ApiUtil.getParams();
        params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
        params.put("couponCode", "6");
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_rechargeCouponList, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
                // After a network failure the placeholder appears only if nothing was loaded
                // earlier; rows already shown stay visible.
                if (rebateAdapter.getCount() == 0) {
                    ll_empty.setVisibility(View.VISIBLE);
                    getViewById(R.id.tv_get_encourage).setVisibility(View.GONE);
                } else {
                    ll_empty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    if (!header.getHeader().getSucceed()) {
                        showToast(header.getHeader().getErrMsg());
                    } else {
                        // The header has already been checked with Gson. The "body" array is
                        // pulled out with org.json and then mapped into a list of Recharge.
                        String array = new JSONObject(response).getJSONArray("body").toString();
                        Type type = new TypeToken<ArrayList<Recharge>>() {
                        }.getType();
                        ArrayList<Recharge> datas = gson.fromJson(array, type);
                        rebateAdapter.addAll(datas);
                        // The adapter's count after addAll decides whether the list or the empty
                        // placeholder is shown.
                        if (rebateAdapter.getCount() == 0) {
                            ll_empty.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            getViewById(R.id.tv_get_encourage).setVisibility(View.GONE);
                        } else {
                            ll_empty.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure lands here, including a missing body or a null header.
                    // Only the visibility changes; no toast is shown.
                    if (rebateAdapter.getCount() == 0) {
                        ll_empty.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        getViewById(R.id.tv_get_encourage).setVisibility(View.GONE);
                    } else {
                        ll_empty.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_explain:
                RechargeTipDialog rechargeTipDialog = new RechargeTipDialog(mContext);
                rechargeTipDialog.show();
                break;
            case R.id.layout_gmjl:// 购买记录
                goActivity(GetRecordAct.class);
                break;
            case R.id.layout_dkjl:// 抵扣记录
                goActivity(DeductionRecordAct.class);
                break;
            case R.id.ll_sign:// 签到
                // remaining is a static counter shared with SignDialogUtil. When it is zero, a tap
                // is refused before the merchant status is even checked.
                if (SignDialogUtil.remaining == 0) {//说明已经签到完成
                    showToast("已达到当日最大签到次数");
                    return;
                }
                if (isStatusNormal()) {
                    SignDialogUtil.getInstance().sign(mContext);
                }
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Checked again on every start so the label matches the shared counter after the user
        // returns from another screen.
        if (SignDialogUtil.remaining == 0) {
            ll_sign.setText("已签到");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume keeps the balance current after the user returns from a screen
        // that may have changed it.
        getBonusCount();
    }


    /**
     * 获取红包余额
     */
    private void getBonusCount() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
        // Network errors are ignored, so the cached or previously shown balance stays on screen.
        OkHttpClientManager.postAsyn(ApiUtil.get_bonusCount_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                try {
                    JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                    if (jsonHeader.getHeader().getSucceed()) {
                        // body.money is read as a double, formatted, and saved to the preference
                        // before it is shown. The next initView then starts from this value.
                        String money = MathUtil.twoNumber(new JSONObject(response).getJSONObject("body").getDouble("money"));
                        PreferenceUtils.saveParam("key_bonuscount", money);
                        if (!TextUtils.isEmpty(money) && Float.parseFloat(money) > 0) {
                            moneyTv.setTextAnimation(Float.parseFloat(money));
                        } else {
                            moneyTv.setText(money);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("getBonusCount() " + getString(R.string.exception_getdata));
                }
            }
        });
    }

    /**
     * 检验收款录单状态
     *
     * @return
     */
    private boolean isStatusNormal() {
        // Returns true only when merStatus is "4". Any other status returns false after one
        // dialog: the fill-in dialog when the merchant number is empty, otherwise the exam dialog
        // with the current status.
        boolean flag = true;
        // 判断有没有通过
        if (!"4".equals(UserData.getUserDataInSP().getMerStatus())) {
            flag = false;
            // 判断有没有填单
            if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
                AllUtils.showDialog(mContext);
            } else { // 没有通过
                AllUtils.showExamDialog(mContext, UserData.getUserDataInSP().getMerStatus());
            }
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }
}
