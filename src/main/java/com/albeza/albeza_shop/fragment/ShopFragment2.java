/*
 * Drives the merchant's shop home screen: a title bar, a grid of feature tiles, a styled "today's
 * takings" line and a banner strip. Each tap and each resume first passes isStatusNormal, which
 * lets the action run only when the stored merchant status is "4" and otherwise shows a dialog. On
 * resume it fetches the shop index and the sign-in reward data. The payment flow runs from
 * getGatherCodeApi, which posts the request and may ask for confirmation, to goReceiverActivity,
 * which opens the card screen, a web QR page or pay-password setup depending on the source code. A
 * local broadcast receiver, registered in initView and unregistered in onDestroy, swaps the
 * message icon.
 */
package com.albeza.albeza_shop.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;

import cn.jpush.android.api.JPushInterface;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.CardActivity;
import com.albeza.albeza_shop.activity.CardManagerAuthActivity;
import com.albeza.albeza_shop.activity.CollectionServeActivity;
import com.albeza.albeza_shop.activity.ConnectDeviceActivity;
import com.albeza.albeza_shop.activity.MessageActivity;
import com.albeza.albeza_shop.activity.PreferentialActivity;
import com.albeza.albeza_shop.activity.ProfitMoneyActivity;
import com.albeza.albeza_shop.activity.RecordActivity;
import com.albeza.albeza_shop.activity.SetPayPwd1Activity;
import com.albeza.albeza_shop.activity.SuperRebateActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.adapter.SaleAdvAdapter;
import com.albeza.albeza_shop.adapter.ShopGirdAdapter;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.model.BannerInfo;
import com.albeza.albeza_shop.model.GatherCodeInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ShopIndexModel;
import com.albeza.albeza_shop.model.ShopInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.sign.SignDialogUtil;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.ProfitUtil;
import com.albeza.albeza_shop.utils.SpannableStringUtils;
import com.albeza.albeza_shop.view.CustomDisplayView;
import com.albeza.albeza_shop.view.ScrollGridView;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.utils.ScreenSwitch;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 店铺
 */
public class ShopFragment2 extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set by goReceive from payMangerUtil; getGatherCodeApi reads its serial through getKsn for
     * sources "1" and "4", so it must be assigned before those calls.
     */
    private PayManger payManger = null;
    private int acqMerchantNameSelected = -1;
    /**
     * Rebuilt on every initBanner call, together with the adapter below it.
     */
    private CustomDisplayView displayView;
    private SaleAdvAdapter adapter;
    /**
     * Fixed tile list built in initView; the tile names are the keys that onItemClick switches on.
     */
    private List<ShopInfo> datas;
    private ShopGirdAdapter gridAdapter;
    /**
     * Holds the most recently tapped grid item, set in onItemClick.
     */
    ShopInfo shopInfo;
    private TitleBar titleBar;
    private ScrollGridView gridView;
    private LinearLayout rl_today_receive;
    private TextView tv_todayReceive;
    private RelativeLayout rl_banner;
    private PayMangerUtil payMangerUtil;
    /**
     * Set in initView and used again in onDestroy to unregister the receiver, so onDestroy relies
     * on initView having run.
     */
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_super2;
    }

    @Override
    protected void initView() {
        // Taken from the application singleton; goReceive asks it for the current pay manager on
        // every call instead of caching one here.
        payMangerUtil = MyApplication.getInstance().getPayMangerUtil();
        //第一步:获取LocalBroadcastManager实例
        localReceiver = new LocalReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        //第二步:动态注册监听的广播(发送的哪一条广播,这里就注册的哪一条广播)
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.albeza.albeza_shop.activity.MessageActivity");
        intentFilter.addAction("com.cn.albeza.sign.succ");
        // Both actions go to one receiver, which tells them apart by action string; this
        // registration is paired with unregisterReceiver in onDestroy.
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        titleBar = getViewById(R.id.title_bar);
        tv_todayReceive = getViewById(R.id.tv_today_receive);
        gridView = getViewById(R.id.gv_shop);
        rl_today_receive = getViewById(R.id.rl_today_receive);
        rl_banner = getViewById(R.id.shop_rl_banner);
        // Insertion order is grid order, and each name is matched literally in onItemClick, so
        // renaming a label without changing its case makes that tile do nothing on tap.
        datas = new ArrayList<>();
        datas.add(new ShopInfo("优惠券", R.drawable.discountcoupon, false));
        datas.add(new ShopInfo("扫码收款", R.drawable.scanqrcode, false));
        datas.add(new ShopInfo("快捷收款", R.drawable.shortcut, false));
        datas.add(new ShopInfo("卡片认证", R.drawable.idattestation, false));
        datas.add(new ShopInfo("收款服务", R.drawable.gathering, false));
        // These two labels come from string resources, so their taps only reach a case in
        // onItemClick when the resource text equals one of the literal case labels.
        datas.add(new ShopInfo(getString(R.string.money_sy), R.drawable.earningswallet, false));
        datas.add(new ShopInfo(getString(R.string.one_key_withdrawals), R.drawable.limit, false));
        gridAdapter = new ShopGirdAdapter(getContext());
        gridAdapter.addAll(datas);
        gridView.setAdapter(gridAdapter);
        // TextUtils.isEmpty is true for both null and "", so a merchant with no stored name gets
        // the fixed title.
        if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantName())) {
            titleBar.setTitleText("店铺");
        } else {
            String shopName = UserData.getUserDataInSP().getMerchantName();
            titleBar.setTitleTextView(shopName);
        }
        titleBar.setTitleBg(R.color.titlebar_bg_color);   //设置背景颜色
        titleBar.setTitleTextColor(R.color.white);
        // Only for a normal merchant: sets the per-phone "is_show_msg" flag to true and loads the
        // profit list; onResume writes the same key as false when the status check fails.
        if ("4".equals(UserData.getUserDataInSP().getMerStatus())) { //商户状态正常时调用
            PreferenceUtils.saveParam("is_show_msg"
                    + UserData.getUserDataInSP().getPhone(), true);
            ProfitUtil.profitListApi();
        }
    }

    @Override
    protected void eventOnClick() {
        // The left button is hidden on this root screen, cleared of its image below and given an
        // empty listener.
        titleBar.setShowLeft(View.INVISIBLE);
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                // The message screen opens only after the status check passes; otherwise
                // isStatusNormal has already shown its dialog.
                if (isStatusNormal())
                    goActivity(MessageActivity.class);
            }
        });
        /*
       *     设置客服图标
         */
        titleBar.setRightSecondBtnOnClickListener(new TitleBar.RightSecondBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the customer-service chat. custId is the merchant number, or the phone
                // number when the merchant number is empty; imUserNick is the phone number in both
                // cases.
                String phone = UserData.getUserDataInSP().getPhone();
                String merchantno = UserData.getUserDataInSP().getMerchantNo();
                Intent it =
                        new Intent(getContext(), SessionDetailsActivity.class);
                // NEW_TASK together with CLEAR_TOP means a chat screen already in the task is
                // brought forward rather than stacked again.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.putExtra("hostNum", getContext().getString(R.string.app_hostNum));
                if (TextUtils.isEmpty(merchantno))
                    it.putExtra("custId", phone);
                else
                    it.putExtra("custId", merchantno);
                it.putExtra("imUserNick", phone);
                getContext().startActivity(it);
            }
        });
        titleBar.setLeftNullResource();
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Grid taps go to onItemClick and the today-receive row goes to onClick; both run the
        // status check first.
        gridView.setOnItemClickListener(this);
        rl_today_receive.setOnClickListener(this);
    }

    /**
     * initBanner
     */
    private void initBanner(List<BannerInfo> bannerDatas) {
        // Builds a new adapter and display view on each call and clears rl_banner before adding
        // it, so repeated resumes replace the banner instead of stacking copies.
        adapter = new SaleAdvAdapter(getContext());
        adapter.setDatas(bannerDatas);
        displayView = new CustomDisplayView(getContext());
        displayView.setAdapter(adapter);
        rl_banner.removeAllViews();
        rl_banner.addView(displayView);
    }

    //店铺首页
    private void shopIndexApi() {

        // The merchant number is sent as both userId and merchantNo; the remaining fields are
        // fixed values passed as they stand.
        Map<String, String> params = ApiUtil.getParams();
        //appNo	应用号
        params.put("appNo", ConfigPorperties.getInstance().getAppNo());
        //userId	用户ID
        params.put("userId", UserData.getUserDataInSP().getMerchantNo());
        //merchantNo	商户编号
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        //accountType	账户类型
        params.put("accountType", "M");
        //selectType	时间范围
        params.put("selectType", "2");
        //accountNo	账户编号
        params.put("accountNo", "");
        //accountOwner	账户所属方
        params.put("accountOwner", "000001");
        //cardNo	卡编号
        params.put("cardNo", "");
        //subjectNo	会计科目编号
        params.put("subjectNo", "224101001");
        //currencyNo	币种编号
        params.put("currencyNo", "1");

        OkHttpClientManager.postAsyn(ApiUtil.shop_index_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Network failure only shows a toast; the previous takings text and banner stay on
                // screen.
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("shopIndexApi response = " + response);
                try {
                    Gson gson = new Gson();
                    // The response is read three times: Gson for the header and money, org.json to
                    // cut out body.bannerList, then Gson again with a TypeToken, because the
                    // generic list type cannot be written as a class literal.
                    ShopIndexModel shopIndex = gson.fromJson(response, ShopIndexModel.class);
                    JsonHeader.HeaderEntity header = shopIndex.getHeader();
                    // On a failed header the server's error message is shown and nothing on screen
                    // changes.
                    if (!header.getSucceed()) {
                        showToast(header.getErrMsg());
                    } else {
                        ShopIndexModel.BodyEntity body = shopIndex.getBody();
                        // Label and unit are drawn in the grey share-text colour; the amount,
                        // formatted by MathUtil.twoNumber, is bold, 20 in size and dark.
                        SpannableStringBuilder spannableString = SpannableStringUtils.getBuilder(mContext, "今日收款  ")
                                .setForegroundColor(
                                        getResources().getColor(R.color.umeng_socialize_text_share_content))
                                .append(MathUtil.twoNumber(body.getMoney()))
                                .setForegroundColor(
                                        getResources().getColor(R.color.text_color_1C1C1C))
                                .setBold().setTextSize(20)
                                .append("  元")
                                .setForegroundColor(
                                        getResources().getColor(R.color.umeng_socialize_text_share_content))
                                .create();
                        tv_todayReceive.setText(spannableString);

                        // getJSONArray throws when bannerList is absent; the catch below then only
                        // prints the stack trace, so the takings text already set stays but the
                        // banner is not refreshed.
                        String bannerArray = new JSONObject(response).getJSONObject("body")
                                .getJSONArray("bannerList").toString();
                        Type type = new TypeToken<ArrayList<BannerInfo>>() {
                        }.getType();
                        List<BannerInfo> bannerDatas = gson.fromJson(bannerArray, type);
                        initBanner(bannerDatas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * 获取签到奖励及广告信息
     */
    public void getSuperRebate() {

        // The progress dialog is dismissed in both onError and onResponse, so every outcome closes
        // it.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.get_super_rebate_2, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    // Only the header is mapped with Gson; the body fields are read with org.json
                    // because they are used as loose keys.
                    JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                    if (!jsonHeader.getHeader().getSucceed()) {
                        dismissProgressDialog();
                        showToast(jsonHeader.getHeader().getErrMsg());
                    } else {
                        JSONObject jsonobject = new JSONObject(
                                response);
                        JSONObject body = jsonobject.getJSONObject("body");
                        // signinReturn "0" skips the reward fields, "1" fills the SignDialogUtil
                        // static fields, and any other value is only stored; in every successful
                        // response the raw value is saved to user data below.
                        String showSuperRebate = body.getString("signinReturn");
                        if (!"0".equals(showSuperRebate)) {
                            if ("1".equals(showSuperRebate)) {
                                // The values go into static fields of SignDialogUtil, where
                                // sign-in dialog code elsewhere can read them. A missing key
                                // throws JSONException, leaving the fields partly set and skipping
                                // the save at the end.
                                SignDialogUtil.sign_price = MathUtil.twoNumber(body.getString("money"));
                                SignDialogUtil.sign_time = body.getString("effective_day");
                                SignDialogUtil.first_sign_in = body.getInt("first_sign_in");
                                SignDialogUtil.remaining = body.getInt("remaining");
                                JSONObject ad = body.getJSONObject("advertising");
                                //是否展示广告
                                SignDialogUtil.success = ad.getBoolean("success");
                                // Ad payload fields are copied only when success is true; when it
                                // is false, ad values from an earlier response stay in the static
                                // fields.
                                if (SignDialogUtil.success) {
                                    JSONObject adPayload = ad.getJSONObject("payload");
                                    SignDialogUtil.advertising = adPayload.getString("adTitle");
                                    SignDialogUtil.adverImgurl = adPayload.getString("imageUrl");
                                    SignDialogUtil.adUrl = adPayload.getString("adUrl");
                                    SignDialogUtil.adId = adPayload.getString("adId");
                                    SignDialogUtil.description = adPayload.getString("description");
                                }
                            }
                        }
                        // Runs for "0", "1" and any other value alike, persisting the flag through
                        // saveUserInfo.
                        UserData.getUserDataInSP().setShowSuperRebate(showSuperRebate);
                        UserData.getUserDataInSP().saveUserInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("getSuperRebate() 网络请求出现异常");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Of the views handled here, eventOnClick gives this listener only to rl_today_receive.
        if (isStatusNormal()) {
            switch (v.getId()) {
                //rl_today_receive 今日收款
                case R.id.rl_today_receive:
                    goActivity(RecordActivity.class);
                    break;
                case R.id.rl_super_rebate:
                    goActivity(SuperRebateActivity.class);
                    break;
                case R.id.rl_super_integral:
                    showToast("敬请期待...");
                    break;
            }
        }
    }

    /**
     * Returns true only for status "4". For any other status it shows a dialog and returns false:
     * the not-certified dialog when the merchant number is empty, otherwise the review dialog for
     * that status. Each call can pop a dialog, including the one in onResume.
     */
    private boolean isStatusNormal() {
        //商户状态为 "4" 时才可正常使用
        if (!"4".equals(UserData.getUserDataInSP().getMerStatus())) {
            // 提示对话框
            if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
                AllUtils.showDialog(getActivity()); //未认证
            } else {
                AllUtils.showExamDialog(mContext, UserData.getUserDataInSP().getMerStatus());
            }
            return false;
        }
        return true;
    }

    /**
     * 前往收款
     */
    private void goReceive(String source, String receiveType) {
        // Chooses among three paths. With a connected device it requests a gather code directly.
        // With no device but a recommended source on record it checks the merchant's device serial
        // first. Otherwise it opens the connect-device screen with pay_source and intent_flag
        // "connect_go_swipe".
        payManger = payMangerUtil.getPayManger();
        if (payManger != null && payManger.isDeviceConnected()) {
            bundle = new Bundle();
            getGatherCodeApi(source, receiveType);
        } else if (!TextUtils.isEmpty(UserData.getUserDataInSP().getRecommendedSource())) {
            checkSuperCodeSn(source);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("pay_source", source);
            bundle.putString("intent_flag", "connect_go_swipe");
            goActivity(ConnectDeviceActivity.class, bundle);
        }
    }

    private void checkSuperCodeSn(final String source) {

        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // The callback is typed as JsonHeader, so OkHttpClientManager hands over an already parsed
        // header instead of a raw string.
        OkHttpClientManager.postAsyn(ApiUtil.check_super_sn, params, new OkHttpClientManager.ResultCallback<JsonHeader>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(JsonHeader response) {
                dismissProgressDialog();
                try {
                    if (!response.getHeader().getSucceed()) {
                        // A failed check shows the apply-for-device dialog with the server
                        // message; a success opens the connect-device screen with the same extras
                        // as the last branch of goReceive.
                        AllUtils.showDialogApplyDevice(mContext, response.getHeader().getErrMsg());
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("intent_flag", "connect_go_swipe");
                        bundle.putString("pay_source", source);
                        goActivity(ConnectDeviceActivity.class, bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("checkSuperCodeSn() " + getString(R.string.exception_getdata));
                }
            }
        });

    }

    /**
     * 获取收款码
     */
    private void getGatherCodeApi(final String source, final String t0orT1) {
        // Shows progress until a callback runs. Grid taps call this with sources "3" and "2";
        // goReceive passes whatever source it received.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("source", source);
        // The device serial is added only for sources "1" and "4" and read from payManger.
        // goReceive reaches this call only after confirming a connected device, while sources "2"
        // and "3" never touch payManger.
        if ("1".equals(source) || "4".equals(source))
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
                    Gson gson = new Gson();
                    JsonHeader model = gson.fromJson(response, JsonHeader.class);
                    JsonHeader.HeaderEntity header = model.getHeader();
                    if (!header.getSucceed()) {
                        showToast(header.getErrMsg());
                    } else {
                        JSONObject jsonobject = new JSONObject(response);
                        JSONObject body = jsonobject.getJSONObject("body");
                        // When t0_turn_t1 is "1", the server's msg is shown in a confirm dialog:
                        // the positive button goes on to goReceiverActivity and the negative one
                        // just closes it. Any other value goes on directly. For example,
                        // {"t0_turn_t1":"0"} skips the dialog.
                        String t0t1 = body.getString("t0_turn_t1");
                        if ("1".equals(t0t1)) {
                            CustomDialog dialog = new CustomDialog(mContext);
                            dialog.setTitles("温馨提示").setMessage(body.getString("msg"));
                            dialog.setPositiveButton("马上就刷", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goReceiverActivity(response, source);
                                }
                            }).setNegativeButton("挥泪离去", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                        } else {
                            goReceiverActivity(response, source);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("getGatherCodeApi() " + getString(R.string.exception_getdata));
                }
            }
        });
    }

    /**
     * Dispatches on source. "1" or "4" opens CardActivity with settlement and ladder extras, "3"
     * opens a web QR page, and "2" checks for a pay password before opening CardActivity with
     * intent_flag "3". Any other source does nothing.
     */
    private void goReceiverActivity(String response, String source) {
        if ("1".equals(source) || "4".equals(source)) {
            try {
                JSONObject jsonobject = new JSONObject(response);
                JSONObject body = jsonobject.getJSONObject("body");
                bundle = new Bundle();
                bundle.putString("settleMent", body.getString("settleMent"));
                bundle.putString("intent_flag", "connect_go_swipe");
                bundle.putString("pay_source", source);
                // Inner try: if the Gson mapping or the isShow or appCheck keys fail, the extras
                // fall back to "0", "0" and a null ladder, so the card screen still opens.
                try {
                    GatherCodeInfo mGatherCodeInfo = new Gson().fromJson(response, GatherCodeInfo.class);
                    bundle.putString("ZJX_IS_SHOUW", body.getString("isShow"));
                    bundle.putString("ZJX_APPCHECK", body.getString("appCheck"));
                    // The ladder list is cast to Serializable for the Bundle, which requires the
                    // list object itself to be serializable at runtime.
                    bundle.putSerializable("ZJX_LADDER", (Serializable) mGatherCodeInfo.getBody().getZjxladder());
                } catch (Exception e) {
                    bundle.putString("ZJX_IS_SHOUW", "0");
                    bundle.putString("ZJX_APPCHECK", "0");
                    bundle.putSerializable("ZJX_LADDER", null);
                }
                goActivity(CardActivity.class, bundle);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d("goReceiverActivity " + e.getMessage());
            }
        } else if ("3".equals(source)) {
            //微信
            try {
                JSONObject jsonobject = new JSONObject(response);
                JSONObject body = jsonobject.getJSONObject("body");
                String ip = body.getString("ip");
                String settlement = body.getString("settleMent");
                String gatherCode = body.getString("gatherCode");
                // The JPush registration ID goes into the page address as android_registerID,
                // tying the QR page to this device's push registration.
                String registerID = JPushInterface.getRegistrationID(mContext);
                // amount and orderNo start empty here, so both conditional appends below are
                // skipped and the address ends with client=android.
                String amount = "";
                String orderNo = "";

                // The host is the ip value from the response body, so the QR page address follows
                // whatever server the response names.
                String qrcodeUrl = "http://" + ip + ApiUtil.wechat_qrcode_content_url + "&android_registerID=" + registerID
                        + "&settleMent=" + settlement
                        + "&gatherCode=" + gatherCode + "&merchantName=" + UserData.getUserDataInSP().getUserName() + "&appNo=" + ConfigPorperties.getInstance().getAppNo() + "&client=android";
                if (!TextUtils.isEmpty(amount))
                    qrcodeUrl += "&amount=" + amount;
                if (!TextUtils.isEmpty(orderNo))
                    qrcodeUrl += "&orderNo=" + orderNo;
                bundle = new Bundle();
                bundle.putString("title", "扫码收款");
                bundle.putString("url", qrcodeUrl);
                // Request code -1 starts the web page without expecting a result back.
                ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("2".equals(source)) {
            //快捷
            try {
                JSONObject jsonobject = new JSONObject(response);
                JSONObject body = jsonobject.getJSONObject("body");
                String payPwd = body.getString("pay_pwd");
                // pay_pwd "0" leads to a prompt that can open SetPayPwd1Activity; any other value
                // opens CardActivity with the settlement and gather code.
                if ("0".equals(payPwd)) {
                    // 提示是否设置支付密码
                    final CustomDialog dialog = new CustomDialog(mContext);
                    dialog.setTitles("提示");
                    dialog.setMessage("您尚未设置支付密码,请先进行设置");
                    dialog.setCancelable(true);
                    dialog.setPositiveButton("去设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", getString(R.string.set_pay_pwd));
                            goActivity(SetPayPwd1Activity.class, bundle);
                        }
                    });
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        public void onClick(View v) {
                        }
                    });

                    dialog.show();
                } else {
                    bundle = new Bundle();
                    bundle.putString("settleMent", body.getString("settleMent"));
                    bundle.putString("gatherCode", body.getString("gatherCode"));
                    bundle.putString("intent_flag", "3");
                    goActivity(CardActivity.class, bundle);
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d("goReceiverActivity " + getString(R.string.exception_getdata));

            }
        }
    }

    @Override
    public void onResume() {
        // On every resume a merchant whose status is not normal has the message flag cleared and
        // sees the status dialog; a normal merchant gets a fresh shop index and sign-in reward
        // request.
        super.onResume();
        //需要商户状态正常方可使用app
        if (!isStatusNormal())
            PreferenceUtils.saveParam("is_show_msg"
                    + UserData.getUserDataInSP().getPhone(), false);
        else {  //表示已经正常用户
            shopIndexApi();
            getSuperRebate();
        }
    }

    /*
    *    通知广播接收
     */
    public class LocalReceiver extends BroadcastReceiver {
        /**
         * For the message action, tag "red" sets the red news icon and "no_red" the plain one; any
         * other tag leaves the icon as it is. The sign-success action is accepted but changes
         * nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.albeza.albeza_shop.activity.MessageActivity".equals(action)) {
                LogUtils.d("接受到消息通知的广播=" + intent.getStringExtra("tag"));
                if ("red".equals(intent.getStringExtra("tag"))) {
                    titleBar.setRightResource(R.drawable.news_red_img);
                } else if ("no_red".equals(intent.getStringExtra("tag"))) {
                    titleBar.setRightResource(R.drawable.news_img);
                }

            } else if ("com.cn.albeza.sign.succ".equals(action)) {
            }
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static dialog references kept in AllUtils when this fragment is destroyed.
        AllUtils.dialog = null;
        AllUtils.happyReturnDialog = null;
        AllUtils.mCustomDialog = null;
        // Pairs with the registerReceiver call in initView.
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isStatusNormal()) {
            // The tapped tile is matched by its display name, so the case labels must equal the
            // texts added in initView exactly.
            shopInfo = (ShopInfo) parent.getAdapter().getItem(position);
            switch (shopInfo.getName()) {
                case "收益钱包":
                    //收益钱包
                    goActivity(ProfitMoneyActivity.class);
                    break;

                case "扫码收款":
                    // Scan-to-receive uses source "3", which takes the web QR branch, and quick
                    // receive uses "2", which takes the pay-password branch; neither reads the
                    // device serial.
                    getGatherCodeApi("3", "0");
                    break;
                case "快捷收款":
                    //快捷收款
                    getGatherCodeApi("2", "0");
                    break;
                case "收款服务":
                    //收款服务
                    goActivity(CollectionServeActivity.class);
                    break;
                case "卡片认证":
                    //卡片认证
                    goActivity(CardManagerAuthActivity.class);
                    break;
                case "优惠券":
                    //优惠券
                    goActivity(PreferentialActivity.class);
                    break;
                case "一键提额": {
                    //一键提额
                    Bundle bundle = new Bundle();
                    bundle.putString("url", ApiUtil.onekey_moremoney);
                    bundle.putString("title", "一键提额");
                    // Request code 0 is passed to ScreenSwitch for the one-key limit page.
                    ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, 0);
                    break;
                }
                case "鼓励金":
                    goActivity(SuperRebateActivity.class);
                    break;
                case "超级卡管家": {
                    //超级卡管家
                    String creditCardUrl;
                    // The phone and agent number come from UserData.getInstance, unlike the rest
                    // of this class, which reads getUserDataInSP.
                    UserData userData = UserData.getInstance();
                    String orgId;
                    orgId = MyApplication.getInstance().getResources()
                            .getString(R.string.lib_team_id);
                    // change_key picks the base address: 1 and 2 each select their own host, while
                    // 0 and every other value fall back to the first address.
                    int changeKey = PreferenceUtils.getIntParam("change_key");
                    if (changeKey == 0) {
                        creditCardUrl = "http://creditcard.shop.example/";
                    } else if (1 == changeKey) {
                        creditCardUrl = "http://test-creditcard.shop.example/";
                    } else if (2 == changeKey) {
                        creditCardUrl = "http://203.0.113.10/";
                    } else {
                        creditCardUrl = "http://creditcard.shop.example/";
                    }
                    Bundle bundle = new Bundle();
                    // Appends a hash route with the phone number, the orgId string resource, the
                    // agent number and displayitem=0, so each query value comes straight from
                    // stored user data.
                    bundle.putString("url", creditCardUrl +
                            "#/Phoneinput?mobileNo=" + userData.getPhone() +
                            "&orgId=" + orgId + "&agentNo=" + userData.getCmAgentNo() + "&displayitem=0");
                    bundle.putString("title", getString(R.string.credit_card_mrg));
                    bundle.putBoolean("isNeedOpenKF", false);
                    // isHasOpenKF follows the "customerkey" preference, which is false when unset,
                    // while isNeedOpenKF is fixed to false.
                    bundle.putBoolean("isHasOpenKF", PreferenceUtils.getBooleanParam("customerkey", false));
                    ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, 0);
                    break;
                }
            }
        }
    }
}
