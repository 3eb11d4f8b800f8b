/*
 * Runs the merchant home screen. It builds a grid of feature tiles from stored user flags, fills
 * in the title, balances and banner, and routes taps on the payment buttons and tiles to other
 * screens. Almost every tap first passes isStatusNormal and then getHappyStatus. That method
 * refreshes the promotion state, may show a promotion dialog and stop there, and otherwise
 * dispatches on an OPERATE_ code. Payment flows run through goReceive, getGatherCodeApi and
 * goReceiverActivity, which share payManger and the inherited bundle field. A local broadcast
 * receiver is registered in initView and unregistered in onDestroy; it updates the message icon
 * and the bonus balance.
 */
package com.albeza.albeza_shop.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;

import cn.jpush.android.api.JPushInterface;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.CardActivity;
import com.albeza.albeza_shop.activity.CollectionServeActivity;
import com.albeza.albeza_shop.activity.ConnectDeviceActivity;
import com.albeza.albeza_shop.activity.HappyStarActivity;
import com.albeza.albeza_shop.activity.MessageActivity;
import com.albeza.albeza_shop.activity.ProfitMoneyActivity;
import com.albeza.albeza_shop.activity.RechargeActivity;
import com.albeza.albeza_shop.activity.RecordActivity;
import com.albeza.albeza_shop.activity.SetPayPwd1Activity;
import com.albeza.albeza_shop.activity.SuperRebateActivity;
import com.albeza.albeza_shop.activity.WalletActivity;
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
import com.albeza.albeza_shop.view.CustomDisplayView;
import com.albeza.albeza_shop.view.GuideView;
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
 * Implements both click interfaces itself, so the payment buttons, the two amount panels and the
 * grid all report to onClick or onItemClick on this same instance.
 */
public class ShopFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Re-read from payMangerUtil at the start of goReceive. getGatherCodeApi reads its KSN for
     * sources "1" and "4", so those calls rely on goReceive having stored a connected manager here
     * first.
     */
    private PayManger payManger = null;
    private TitleBar titleBar;
    private ScrollGridView gridView;
    private ShopGirdAdapter gridAdapter;
    private RelativeLayout swiperTv;
    private TextView superSwiperTv;
    /**
     * Holds the tile tapped most recently, overwritten on each onItemClick.
     */
    ShopInfo shopInfo;
    private TextView wealiTv;
    private TextView quickTv;
    private TextView tv_todayReceive;
    private TextView tv_noSettle;
    private PayMangerUtil payMangerUtil;
    private CustomDisplayView displayView;
    private SaleAdvAdapter adapter;
    /**
     * Overwritten by each getHappyStatus response; "0" means the happy-send popup is shown and the
     * requested action is not carried out.
     */
    private String popUp = "0";
    /**
     * Set only when a getHappyStatus response contains the key, so a value from an earlier
     * response stays in effect when a later one omits it.
     */
    private String activityNo = "";
    /**
     * Updated under the same rule as activityNo; together they decide whether the happy-return
     * dialog interrupts an action.
     */
    private String status = "";
    /**
     * Shared by both promotion dialogs, and holds whichever amount and text were shown last.
     */
    private String froMoney;
    private String activitiesText;
    /**
     * Backs gridAdapter. The happy-send tile is added to and removed from this list at runtime,
     * and checkNumColumns sizes the grid from it.
     */
    private List<ShopInfo> datas;
    //超级返佣模块
    private RelativeLayout rl_superRebate;
    private TextView tv_superRebateAmount;
    private ShopInfo superRebate;
    /**
     * Kept as a field so the exact tile object that was added can later be found and removed from
     * datas; it starts null, so the first "1" response creates it.
     */
    private ShopInfo happySend;
    private ShopInfo happyRebate;

    //超级积分模块
    private RelativeLayout rl_superIntegral;
    private TextView tv_superIntegralAmount;
    private RelativeLayout rl_banner;
    private LinearLayout layoutJifen;
    /**
     * Starts true and is not changed anywhere in this class.
     */
    private boolean isFirst = true;
    /**
     * Built and shown by setGuideView; its own confirm button hides it.
     */
    private GuideView guideView;
    /**
     * Last showHappySend value from the server; "1" puts the happy-send tile into the grid.
     */
    private String showHappySend;
    //注册广播
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;
    //直接发放奖励梯度信息
    private List<GatherCodeInfo.BodyBean.ZjxladderBean> mZjxladderList;
    private String zjxIsShowFlag = "0";//直接发放是否展示
    private String zjxAppCheckFlag = "0";//app是否走审核状态


    @Override
    protected int getLayoutId() {
        // The layout from which initView looks up every view by id.
        return R.layout.fragment_shop_super;
    }

    /**
     * Runs once per view creation. It registers the receiver, looks up views, builds the tile
     * list, sets the title, and fetches the payment options only for a merchant in status "4".
     */
    @Override
    protected void initView() {
        // Fetched once here; goReceive asks it for the current PayManger on every swipe so a
        // device connected later is picked up.
        payMangerUtil = MyApplication.getInstance().getPayMangerUtil();
        localReceiver = new LocalReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.albeza.albeza_shop.activity.MessageActivity");
        intentFilter.addAction("com.cn.albeza.sign.succ");//签到成功后刷新余额
        // Both actions match the branches in LocalReceiver.onReceive; onDestroy unregisters the
        // same receiver instance.
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        titleBar = getViewById(R.id.title_bar);
        tv_noSettle = getViewById(R.id.tv_no_settle);
        tv_todayReceive = getViewById(R.id.tv_today_receive);
        layoutJifen = getViewById(R.id.layout_middle);
        superSwiperTv = getViewById(R.id.shop_super_collection_tv);// 超级收款
        swiperTv = getViewById(R.id.shop_forthwith_collection_tv); // 即刻收款
        wealiTv = getViewById(R.id.shop_sweep_collection_tv);// 扫码收款;
        quickTv = getViewById(R.id.shop_quick_collection_tv);// 快捷收款
        gridView = getViewById(R.id.gv_shop);

        rl_superRebate = getViewById(R.id.rl_super_rebate);
        tv_superRebateAmount = getViewById(R.id.tv_super_rebate_amount);
        rl_superIntegral = getViewById(R.id.rl_super_integral);
        tv_superIntegralAmount = getViewById(R.id.tv_super_integral_amount);
        rl_banner = getViewById(R.id.shop_rl_banner);

        // INVISIBLE rather than GONE, so the integral panel keeps its space in the layout.
        if (!AllUtils.isHaveCJJF(mContext))
            rl_superIntegral.setVisibility(View.INVISIBLE);

        // The first two tiles are always added. The card-manager tile is added only when
        // agentControl is "1", with its badge flag true when newFlag is "1". The encourage tile
        // depends on isHaveBuyGLJ and the ally tile on ally being "1", so the grid starts with two
        // to five tiles.
        this.datas = new ArrayList<>();
        datas.add(new ShopInfo(getString(R.string.collection_serve), R.drawable.collection_serve_selector1, false));
        datas.add(new ShopInfo(getString(R.string.money_sy), R.drawable.money_sy_selector, false));
        if ("1".equals(UserData.getUserDataInSP().getAgentControl())) {
            if ("1".equals(UserData.getUserDataInSP().getNewFlag())) {
                //  新入驻商户是否展示角标
                datas.add(new ShopInfo(getString(R.string.credit_card_mrg), R.drawable.credit_card_mrg_selector, true));
            } else {
                datas.add(new ShopInfo(getString(R.string.credit_card_mrg), R.drawable.credit_card_mrg_selector, false));
            }
        }
        if (AllUtils.isHaveBuyGLJ(mContext))
            datas.add(new ShopInfo(getString(R.string.buy_encourage), R.drawable.buy_integral_btn_selector, false));
        if ("1".equals(UserData.getUserDataInSP().getAlly()))
            datas.add(new ShopInfo(getString(R.string.rrdl_mengzhu), R.drawable.ally_btn_selector, false));
        gridAdapter = new ShopGirdAdapter(getContext());
        gridAdapter.addAll(datas);
        gridView.setAdapter(gridAdapter);
        //设置标题
        if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantName())) {
            titleBar.setTitleText("店铺");
        } else {
            String shopName = UserData.getUserDataInSP().getMerchantName();
            if (shopName.length() > 10) {
                shopName = shopName.substring(0, 10);
            }
            titleBar.setTitleText(shopName);
        }
        //商户状态正常时请求可用的收款方式和收益列表
        if ("4".equals(UserData.getUserDataInSP().getMerStatus())) {
            PreferenceUtils.saveParam("is_show_msg" + UserData.getUserDataInSP().getPhone(), true);
            reqGatherUserable();
            ProfitUtil.profitListApi();
        }

    }


    /**
     * Wires all click handlers. Both title-bar buttons check isStatusNormal first, and the second
     * goes through getHappyStatus, so a promotion dialog can take the place of opening the connect
     * screen.
     */
    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.shop_super_collection_tv, this);
        setViewOnclickListener(R.id.shop_sweep_collection_tv, this);
        setViewOnclickListener(R.id.shop_forthwith_collection_tv, this);
        setViewOnclickListener(R.id.shop_quick_collection_tv, this);
        setViewOnclickListener(R.id.rl_no_settle, this);
        setViewOnclickListener(R.id.rl_today_receive, this);
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {

                if (isStatusNormal()) {
                    goActivity(MessageActivity.class);

                }
            }
        });
        titleBar.setRightSecondBtnOnClickListener(new TitleBar.RightSecondBtnOnClickListener() {

            @Override
            public void onClick(View v) {
                if (isStatusNormal()) {
                    getHappyStatus(OPERATE_CONNECTION_MACHINE_TV_2);

                }
            }
        });
        //在线客服
        if (AllUtils.isHaveOnlineCustomer(mContext)) {
            //判断是否新消息
            if (PreferenceUtils.getBooleanParam("customerkey")) {
                //有新消息
                titleBar.setShowLeft(View.VISIBLE);
            } else {
                titleBar.setShowLeft(View.GONE);
            }
            titleBar.setLeftTextView("在线客服");
        }

        // Runs whether or not online customer service is enabled, so the left button always opens
        // the chat screen when tapped.
        titleBar.setLeftNullResource();
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                // custId is the merchant number, falling back to the phone when the merchant
                // number is empty; the nickname is always the phone.
                String phone = UserData.getUserDataInSP().getPhone();
                String merchantno = UserData.getUserDataInSP().getMerchantNo();
                Intent it = new Intent(getContext(), SessionDetailsActivity.class);
                // NEW_TASK allows starting from a non-activity context, and CLEAR_TOP removes
                // activities above an existing chat screen.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String hostNum = getContext().getString(R.string.app_hostNum);
                it.putExtra("hostNum", hostNum);
                if (TextUtils.isEmpty(merchantno)) {
                    it.putExtra("custId", phone);
                } else {
                    it.putExtra("custId", merchantno);
                }
                it.putExtra("imUserNick", phone);
                getContext().startActivity(it);
            }
        });
        gridView.setOnItemClickListener(this);
        rl_superRebate.setOnClickListener(this);
        rl_superIntegral.setOnClickListener(this);
    }

    /**
     * Creates a new adapter and display view on each call. Old children are removed first, so
     * repeated onResume refreshes replace the banner instead of stacking copies.
     */
    private void initBanner(List<BannerInfo> bannerDatas) {
        adapter = new SaleAdvAdapter(getContext());
        //  加入数据
        adapter.setDatas(bannerDatas);
        displayView = new CustomDisplayView(getContext());
        displayView.setAdapter(adapter);
        rl_banner.removeAllViews();
        rl_banner.addView(displayView);
    }

    /**
     * Overlays a tip pointing at the grid's fourth child view (index 3), which exists only after
     * the grid has laid out at least four tiles. The inflated tip view's confirm button hides the
     * overlay.
     */
    private void setGuideView() {
        View view = View.inflate(mContext, R.layout.item_super_rebate_tips, null);
        Button button = (Button) view.findViewById(R.id.btn_tips_confirm);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.hide();
            }
        });

        guideView = GuideView.Builder
                .newInstance(getActivity())
                .setTargetView(gridView.getChildAt(3))//设置引导目标view
                .setCustomGuideView(view)//自定义的引导层的View
                .setRadius(100)//镂空高亮view四周的圆角半径(dp)
                .setBgColor(getResources().getColor(R.color.shadow))//设置引导层背景颜色
                .setDirection(GuideView.Direction.LEFT_BOTTOM)//设置引导目标处于指定的方位
                .setShape(GuideView.MyShape.CIRCULAR)//设置镂空圆形区域
                .build();
        guideView.show();//让引导显示出来
    }

    /**
     * 首页商户状态刷新请求
     */
    private void shopIndexApi() {
        // userId and merchantNo both carry the merchant number; all other fields are fixed values
        // sent unchanged on every refresh.
        Map<String, String> params = ApiUtil.getParams();
        params.put("appNo", ConfigPorperties.getInstance().getAppNo());
        params.put("userId", UserData.getUserDataInSP().getMerchantNo());
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("accountType", "M");
        params.put("selectType", "2");
        params.put("accountNo", "");
        params.put("accountOwner", "000001");
        params.put("cardNo", "");
        params.put("subjectNo", "224101001");
        params.put("currencyNo", "1");
        // The response arrives asynchronously; a network failure only shows a toast and leaves the
        // amounts and banner as they were.
        OkHttpClientManager.postAsyn(ApiUtil.shop_index_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("shopIndexApi response = " + response);
                try {
                    ShopIndexModel model = new Gson().fromJson(response, ShopIndexModel.class);
                    JsonHeader.HeaderEntity header = model.getHeader();
                    // Both amounts are set before the banner is parsed. A missing or malformed
                    // bannerList throws into the catch below, leaving the new amounts shown with
                    // the old banner.
                    if (header.getSucceed()) {
                        ShopIndexModel.BodyEntity body = model.getBody();
                        tv_noSettle.setText(MathUtil.twoNumber(body.getServiceNum()));
                        tv_todayReceive.setText(MathUtil.twoNumber(body.getMoney()));
                        // The raw response is parsed a second time to pull out body.bannerList as
                        // JSON text, which Gson then maps to a list of BannerInfo.
                        JSONObject object = new JSONObject(response);
                        String array = object.getJSONObject("body").getJSONArray("bannerList").toString();
                        // The anonymous TypeToken subclass keeps the generic element type that
                        // type erasure would otherwise lose, so Gson builds BannerInfo objects.
                        Type type = new TypeToken<ArrayList<BannerInfo>>() {
                        }.getType();
                        List<BannerInfo> bannerDatas = new Gson().fromJson(array, type);
                        initBanner(bannerDatas);
                    } else {
                        showToast(header.getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取欢乐送的状态
     */
    public void getHappyStatus(final int opeFlag) {
        // Shows a progress dialog. Every path through onResponse reaches the finally below, so the
        // dialog is dismissed even after the early returns.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.show_happy_send, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(" happySend : onResponse = " + response);
                try {
                    JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
                    if (header.getHeader().getSucceed()) {
                        // showHappySend and popUp are read with getString, so a missing key throws
                        // into the catch and no action is dispatched.
                        JSONObject body = new JSONObject(response).getJSONObject("body");
                        showHappySend = body.getString("showHappySend");//1-展示本期欢乐送活动图标
                        popUp = body.getString("popUp");// 0-弹出欢乐送活动弹窗
                        if (body.has("activityNo")) {
                            activityNo = body.getString("activityNo");// 活动号
                        }
                        if (body.has("status")) {
                            status = body.getString("status");// 活动状态
                        }
                        // Toggles the happy-send tile. A "1" when the tile is absent creates and
                        // adds it and resets the adapter list; any other value removes it if
                        // present.
                        if ("1".equals(showHappySend)) {
                            if (!datas.contains(happySend)) {
                                happySend = new ShopInfo(getString(R.string.happy_star), R.drawable.happy_send_selector, false);
                                datas.add(happySend);
                                gridAdapter.setList(datas);
                            }
                            // A popUp of "0" shows the happy-send dialog and returns, so the
                            // tapped action is dropped and the user has to tap again.
                            if ("0".equals(popUp)) {
                                froMoney = body.getString("price");
                                activitiesText = body.getString("activitiesText");
                                dismissProgressDialog();
                                AllUtils.showHappySendDialog(mContext, froMoney, activitiesText);
                                return;

                            }
                        } else {
                            if (datas.contains(happySend)) {
                                datas.remove(happySend);
                                gridAdapter.setList(datas);
                            }
                        }
                        // A second gate: activityNo "008" or "009" with status "1" shows the
                        // happy-return dialog and also returns before dispatch. Because both
                        // fields persist between responses, this can trigger from earlier values.
                        if ((activityNo.equals("008") || activityNo.equals("009")) && status.equals("1")) {
                            froMoney = body.getString("targetAmout");
                            activitiesText = body.getString("happyReturnsText");
                            dismissProgressDialog();
                            AllUtils.showHappyReturnDialog(mContext, froMoney, activitiesText);
                            return;
                        }
                        // Dispatches on the caller's code. getSuperRebate passes 0, which matches
                        // no constant and falls to default, so a background refresh only updates
                        // the tile and the dialogs.
                        switch (opeFlag) {
                            // Card swipe goes through goReceive, which checks the reader
                            // connection. Scan ("3") and quick ("2") request a gather code
                            // directly with no device check.
                            case OPERATE_SWIPE:
                                goReceive("1", "0");
                                break;
                            case OPERATE_SWEEP:
                                getGatherCodeApi("3", "0");
                                break;
                            case OPERATE_QUICK:
                                getGatherCodeApi("2", "0");
                                break;
                            case OPERATE_HAPPY_SEND: //欢乐送
                                goActivity(HappyStarActivity.class);
                                break;
                            case OPERATE_CONNECTION_MACHINE_TV_2:
                                Bundle bundle = new Bundle();
                                bundle.putString("intent_flag", "connect_swipe");
                                goActivity(ConnectDeviceActivity.class, bundle);
                                break;
                            case OPERATE_BUY_INTEGRATE:
                                goActivity(RechargeActivity.class);
                                break;
                            // Super swipe uses the same device path as a normal swipe, but with
                            // source "4".
                            case OPERATE_SUPER_SWIPE:
                                goReceive("4", "0");
                                break;
                            case OPERATE_BUY_ENCOUR:
                                goActivity(SuperRebateActivity.class);
                                break;
                            default:
                                dismissProgressDialog();
                                break;
                        }
                    } else {
                        dismissProgressDialog();
                        showToast(header.getHeader().getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("getHappyStatus() " + getString(R.string.exception_getdata));
                } finally {
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * More than three tiles gives four columns, so five tiles use 4 columns and three tiles use 3.
     */
    public void checkNumColumns() {
        if (datas.size() > 3) {
            gridView.setNumColumns(4);
        } else {
            gridView.setNumColumns(3);
        }
    }

    /**
     * Fetches the sign-in rebate state into the static fields of SignDialogUtil and saves it to
     * UserData. Whatever the response holds, the finally block then chains getBonusCount and
     * getHappyStatus(0). A network error stops the chain, so neither refresh runs then.
     */
    public void getSuperRebate() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());//    商户编号
        OkHttpClientManager.postAsyn(ApiUtil.get_super_rebate_2, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                // Dismissed here because getHappyStatus, called from the finally block, shows its
                // own progress dialog.
                dismissProgressDialog();
                try {
                    JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
                    if (header.getHeader().getSucceed()) {
                        JSONObject body = new JSONObject(response).getJSONObject("body");
                        final String showSuperRebate = body.getString("signinReturn");
                        // "0" leaves the sign-in fields untouched. "1" fills them, and any other
                        // value is only saved below. The advertising payload is read only when its
                        // success flag is true, so earlier ad fields stay otherwise.
                        if (!"0".equals(showSuperRebate)) {
                            if ("1".equals(showSuperRebate)) {
                                SignDialogUtil.sign_price = MathUtil.twoNumber(body.getString("money"));//签到金额
                                SignDialogUtil.sign_time = body.getString("effective_day");
                                SignDialogUtil.first_sign_in = body.getInt("first_sign_in");
                                SignDialogUtil.remaining = body.getInt("remaining");
                                JSONObject advertising = body.getJSONObject("advertising");//广告信息
                                SignDialogUtil.success = advertising.getBoolean("success");
                                if (SignDialogUtil.success) {
                                    JSONObject payload = advertising.getJSONObject("payload");
                                    SignDialogUtil.advertising = payload.getString("adTitle");
                                    SignDialogUtil.adverImgurl = payload.getString("imageUrl");
                                    SignDialogUtil.adUrl = payload.getString("adUrl");
                                    SignDialogUtil.adId = payload.getString("adId");
                                    SignDialogUtil.description = payload.getString("description");
                                }
                            }
                        }
                        // Runs for every value of signinReturn that was read successfully,
                        // including "0".
                        UserData.getUserDataInSP().setShowSuperRebate(showSuperRebate);
                        UserData.getUserDataInSP().saveUserInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("getSuperRebate() " + "网络请求出现异常");
                } finally {
                    getBonusCount();
                    getHappyStatus(0);
                }
            }
        });
    }

    //获取我的可用款项
    private void getBonusCount() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());//    商户编号
        OkHttpClientManager.postAsyn(ApiUtil.get_bonusCount_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                try {
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    if (header.getHeader().getSucceed()) {
                        // Read as a double and formatted by MathUtil.twoNumber before both caching
                        // and display, so the cached and shown texts are the same.
                        String money = MathUtil.twoNumber(new JSONObject(response).getJSONObject("body").getDouble("money"));
                        PreferenceUtils.saveParam("key_bonuscount", money);
                        tv_superRebateAmount.setText(money);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("getBonusCount() " + getString(R.string.exception_getdata));
                } finally {
                    getRechargeCount();
                }
            }
        });
    }

    /**
     * Shows the integral count as a whole number, so a body money of 300 displays as "300". A
     * server failure shows the server's message; a parse failure shows the generic data-exception
     * toast.
     */
    private void getRechargeCount() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.get_rechargecount, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    if (header.getHeader().getSucceed()) {
                        int money = new JSONObject(response).getJSONObject("body").getInt("money");
                        tv_superIntegralAmount.setText(money + "");
                    } else {
                        showToast(header.getHeader().getErrMsg());
                    }
                } catch (Exception e) {
                    showToast(getString(R.string.data_exception));
                }
            }
        });

    }


    /**
     * The whole switch is guarded by isStatusNormal, so for a merchant not in status "4" a tap
     * only shows the status dialog.
     */
    @Override
    public void onClick(View view) {
        if (isStatusNormal())
            switch (view.getId()) {
                case R.id.rl_no_settle:
                    // Passes whatever text the panel shows now, which is the layout's own text
                    // until shopIndexApi has filled it.
                    Bundle bundle = new Bundle();
                    bundle.putString("money_sum", tv_noSettle.getText().toString());
                    goActivity(WalletActivity.class, bundle);
                    break;
                case R.id.shop_forthwith_collection_tv://-- 即刻收款
                    getHappyStatus(OPERATE_SWIPE);
                    break;
                case R.id.shop_sweep_collection_tv://--扫码收款
                    getHappyStatus(OPERATE_SWEEP);
                    break;
                case R.id.shop_quick_collection_tv://-- 快捷收款
                    getHappyStatus(OPERATE_QUICK);
                    break;
                // Transaction records open directly with no promotion check, unlike the payment
                // buttons.
                case R.id.rl_today_receive://交易记录
                    goActivity(RecordActivity.class);
                    break;
                case R.id.goods_manage_tv:
                    showToast("敬请期待");
                    break;
                case R.id.collection_server_tv:
                    goActivity(CollectionServeActivity.class);
                    break;
                case R.id.connection_machine_tv:
                    getHappyStatus(OPERATE_CONNECTION_MACHINE_TV_2);
                    break;
                case R.id.happy_send_tv: //欢乐送
                    getHappyStatus(OPERATE_HAPPY_SEND);
                    break;
                case R.id.shop_super_collection_tv:
                    getHappyStatus(OPERATE_SUPER_SWIPE);
                    break;
                case R.id.rl_super_rebate: //购买鼓励金 OPERATE_BUY_ENCOUR
                    getHappyStatus(OPERATE_BUY_ENCOUR);
                    break;
                case R.id.rl_super_integral: //兑换超级积分OPERATE_BUY_INTEGRATE
                    getHappyStatus(OPERATE_BUY_INTEGRATE);
                    break;
            }
    }

    /**
     * Accepts only merchant status "4". Otherwise it shows a setup dialog when there is no
     * merchant number, or the review dialog carrying the current status, and returns false.
     */
    private boolean isStatusNormal() {
        if (!"4".equals(UserData.getUserDataInSP().getMerStatus())) {
            if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
                AllUtils.showDialog(getActivity());
            } else {
                AllUtils.showExamDialog(mContext, UserData.getUserDataInSP().getMerStatus());
            }
            return false;
        }
        return true;
    }

    /**
     * @param source "1" 刷卡;"2"快捷;"3"扫码
     */
    private void goReceive(String source, String receiveType) {
        // With a connected reader, the shared bundle is reset and a gather code is requested.
        // Without one, a merchant with a recommendedSource is first checked by the server; any
        // other merchant goes straight to the connect screen with pay_source, so the flow can
        // resume there. Called with "1" and "4" in this class.
        payManger = payMangerUtil.getPayManger();
        if (payManger != null && payManger.isDeviceConnected()) {
            bundle = new Bundle();
            getGatherCodeApi(source, receiveType);
        } else {
            if (!TextUtils.isEmpty(UserData.getUserDataInSP().getRecommendedSource())) {
                checkSuperCodeSn(source);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("pay_source", source);
                bundle.putString("intent_flag", "connect_go_swipe");
                goActivity(ConnectDeviceActivity.class, bundle);
            }
        }
    }

    /**
     * On success opens the connect screen with the same flags goReceive uses; on failure shows the
     * apply-for-device dialog with the server's message.
     */
    private void checkSuperCodeSn(final String source) {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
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
                    if (response.getHeader().getSucceed()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("intent_flag", "connect_go_swipe");
                        bundle.putString("pay_source", source);
                        goActivity(ConnectDeviceActivity.class, bundle);
                    } else {
                        AllUtils.showDialogApplyDevice(mContext, response.getHeader().getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("checkSuperCodeSn() " + getString(R.string.exception_getdata));
                }
            }
        });
    }

    /**
     * Sends the reader's KSN only for card sources "1" and "4", which goReceive calls only when
     * payManger is non-null and connected. A t0_turn_t1 of "1" first asks for confirmation with
     * the server's message; otherwise it goes straight to goReceiverActivity.
     */
    private void getGatherCodeApi(final String source, final String t0orT1) {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("source", source);
        if ("1".equals(source)||"4".equals(source))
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
                    JsonHeader model = new Gson().fromJson(response, JsonHeader.class);
                    JsonHeader.HeaderEntity header = model.getHeader();
                    if (header.getSucceed()) {
                        JSONObject body = new JSONObject(response).getJSONObject("body");
                        String t0t1 = body.getString("t0_turn_t1");
                        if ("1".equals(t0t1)) {
                            CustomDialog dialog = new CustomDialog(mContext);
                            dialog.setTitles("温馨提示").setMessage(body.getString("msg"));
                            dialog.setPositiveButton("马上就刷", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goReceiverActivity(response, source);
                                }
                            });
                            // The negative button's handler does nothing in this code.
                            dialog.setNegativeButton("挥泪离去", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            dialog.show();
                        } else {
                            goReceiverActivity(response, source);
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
     * Branches on source. "1" and "4" open the card screen, "3" opens a QR web page, and "2"
     * checks the payment password before the card screen; any other source does nothing.
     */
    private void goReceiverActivity(String response, String source) {
        if ("1".equals(source)||"4".equals(source)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject body = jsonObject.getJSONObject("body");
                bundle = new Bundle();
                // A missing settleMent throws to the outer catch, so no screen opens. The fields
                // read inside the inner try only fall back to defaults.
                bundle.putString("settleMent", body.getString("settleMent"));
                bundle.putString("intent_flag", "connect_go_swipe");
                bundle.putString("pay_source", source);
                // The inner try means a missing isShow or appCheck, or a ladder that fails to
                // parse or cast, still opens the card screen with "0", "0" and a null ladder.
                try {
                    GatherCodeInfo mGatherCodeInfo = new Gson().fromJson(response, GatherCodeInfo.class);
                    bundle.putString("ZJX_IS_SHOUW", body.getString("isShow"));
                    bundle.putString("ZJX_APPCHECK", body.getString("appCheck"));
                    // The cast needs the parsed ladder list to be Serializable at runtime; a
                    // ClassCastException lands in the fallback catch below.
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
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject body = jsonObject.getJSONObject("body");
                String ip = body.getString("ip");
                // getString throws when settleMent is absent, which aborts the QR flow.
                String settlement = body.getString("settleMent");
                String gatherCode = body.getString("gatherCode");
                // The JPush registration id is added to the URL with the key android_registerID.
                String registerID = JPushInterface.getRegistrationID(mContext);
                // Fixed values. amount and orderNo are empty, so the two appends below never run.
                String amount = "";
                String orderNo = "";
                // Assembled by plain string concatenation from the server ip, the QR content path,
                // and the registration id, settlement, gather code, user name, app number and
                // client.
                String qrcodeUrl = "http://" + ip + ApiUtil.wechat_qrcode_content_url + "&android_registerID=" + registerID + "&settleMent=" + settlement
                        + "&gatherCode=" + gatherCode + "&merchantName=" + UserData.getUserDataInSP().getUserName() + "&appNo=" + ConfigPorperties.getInstance().getAppNo()
                        + "&client=" + "android";
                if (!TextUtils.isEmpty(amount)) {
                    qrcodeUrl = qrcodeUrl + "&amount=" + amount;
                }
                if (!TextUtils.isEmpty(orderNo)) {
                    qrcodeUrl = qrcodeUrl + "&orderNo=" + orderNo;
                }
                bundle = new Bundle();
                bundle.putString("title", "扫码收款");
                bundle.putString("url", qrcodeUrl);
                // Opened through ScreenSwitch with request code -1, unlike the tile pages, which
                // pass 0.
                ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("2".equals(source)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject body = jsonObject.getJSONObject("body");
                String payPwd = body.getString("pay_pwd");
                // A pay_pwd of "0" means no payment password is set, so a dialog offers the setup
                // screen instead of opening the card screen.
                if ("0".equals(payPwd)) {
                    CustomDialog dialog = new CustomDialog(mContext);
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
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    dialog.show();
                } else {
                    // Quick payment opens the card screen with intent_flag "3" and no pay_source,
                    // unlike the swipe branch.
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

    /**
     * Values 1 to 8 are the codes accepted by getHappyStatus. Matching uses the values, so
     * declaring 7 before 6 changes nothing, and 0 matches none of them.
     */
    private static final int OPERATE_SWIPE = 1; // 刷卡
    private static final int OPERATE_SWEEP = 2; // 扫码
    private static final int OPERATE_QUICK = 3; // 快捷
    private static final int OPERATE_HAPPY_SEND = 4; // 欢乐送机
    private static final int OPERATE_CONNECTION_MACHINE_TV_2 = 5;
    private static final int OPERATE_SUPER_SWIPE = 7; // 超级刷卡
    private static final int OPERATE_BUY_INTEGRATE = 6; // 购买积分
    private static final int OPERATE_BUY_ENCOUR = 8; // 购买鼓励金

    /**
     * Each of superPos, pos, qr and fast toggles one payment button only when the key is present.
     * An absent key leaves that button's current visibility.
     */
    private void reqGatherUserable() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.gatherUserable_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("gatherUserable_url response = " + response);
                dismissProgressDialog();
                try {
                    JsonHeader model = new Gson().fromJson(response, JsonHeader.class);
                    JsonHeader.HeaderEntity header = model.getHeader();
                    if (header.getSucceed()) {
                        JSONObject body = new JSONObject(response).getJSONObject("body");
                        // 超级POS
                        if (body.has("superPos")) {
                            if (body.getBoolean("superPos")) {
                                superSwiperTv.setVisibility(View.VISIBLE);
                            } else {
                                superSwiperTv.setVisibility(View.GONE);
                            }
                        }
                        if (body.has("pos")) {
                            if (body.getBoolean("pos")) {
                                swiperTv.setVisibility(View.VISIBLE);
                            } else {
                                swiperTv.setVisibility(View.GONE);
                            }
                        }
                        if (body.has("qr")) {
                            if (body.getBoolean("qr")) {
                                wealiTv.setVisibility(View.VISIBLE);
                            } else {
                                wealiTv.setVisibility(View.GONE);
                            }
                        }
                        if (body.has("fast")) {
                            if (body.getBoolean("fast")) {
                                quickTv.setVisibility(View.VISIBLE);
                            } else {
                                quickTv.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("gatherUserable_url" + getString(R.string.exception_getdata));
                }
            }
        });
    }

    /**
     * Runs on every resume. A merchant not in status "4" sees the status dialog and gets the
     * per-phone message flag set false; a normal merchant refreshes the shop summary and starts
     * the rebate chain.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isStatusNormal()) {
            PreferenceUtils.saveParam("is_show_msg" + UserData.getUserDataInSP().getPhone(), false);
        } else {
            shopIndexApi();
            getSuperRebate();
        }
    }

    /**
     * Clears the three static dialog references in AllUtils, and unregisters the receiver that
     * initView registered, so it receives no broadcasts after the view is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AllUtils.dialog = null;
        AllUtils.happyReturnDialog = null;
        AllUtils.mCustomDialog = null;
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    /**
     * Dispatches on the tile's displayed name, so these literals must equal the string resources
     * used to build the tiles; a name not listed here does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isStatusNormal()) {
            shopInfo = (ShopInfo) parent.getAdapter().getItem(position);
            switch (shopInfo.getName()) {
                case "收益钱包":
                    goActivity(ProfitMoneyActivity.class);
                    break;
                case "绑定机具":
                    goActivity(CollectionServeActivity.class);
                    break;
                case "一键提额":
                    Bundle bundleOneKey = new Bundle();
                    bundleOneKey.putString("url", ApiUtil.onekey_moremoney);
                    bundleOneKey.putString("title", "一键提额");
                    // Tile pages are opened through ScreenSwitch with request code 0.
                    ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundleOneKey, 0);
                    break;
                case "欢乐返":
                    break;
                case "连接机具":
                    getHappyStatus(OPERATE_CONNECTION_MACHINE_TV_2);
                    break;
                case "鼓励金":
                    goActivity(SuperRebateActivity.class);
                    break;
                case "购买鼓励金":
                    getHappyStatus(OPERATE_BUY_ENCOUR);
                    break;
                case "欢乐送":
                    getHappyStatus(OPERATE_HAPPY_SEND);
                    break;
                case "微贷":
                    Bundle bundleLoan = new Bundle();
                    // The merchant number is appended directly to the loan base URL.
                    bundleLoan.putString("url", ApiUtil.loan_url+UserData.getUserDataInSP().getMerchantNo());
                    bundleLoan.putString("title", getString(R.string.loan));
                    ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundleLoan, 0);
                    break;
                case "超级卡管家":
                    //进入智能卡管家H5
                    UserData userData = UserData.getInstance();
                    String orgId = MyApplication.getInstance().getResources().getString(R.string.lib_team_id);
                    // Stored change_key picks the base URL: 0 and any unlisted value keep the
                    // default, 1 selects the test host, and 2 the local host.
                    int changeKey = PreferenceUtils.getIntParam("change_key");
                    String creditCardIp = "http://creditcard.example/";
                    if (changeKey == 0) {
                        creditCardIp = "http://creditcard.example/";//线上
                    } else if (1 == changeKey) {
                        creditCardIp = "http://test.creditcard.example/";//测试
                    } else if (2 == changeKey) {
                        creditCardIp = "http://192.168.1.182/";
                    }

                    Bundle bundleCreditCard = new Bundle();
                    // The page receives the phone, the team id as orgId, and the agent number in
                    // its hash query.
                    bundleCreditCard.putString("url", creditCardIp + "#/Phoneinput?mobileNo=" + userData.getPhone() + "&orgId=" + orgId + "&agentNo=" + userData.getCmAgentNo());
                    bundleCreditCard.putString("title", getString(R.string.credit_card_mrg));
                    bundleCreditCard.putBoolean("isNeedOpenKF", false);
                    // isHasOpenKF copies the stored customer-service flag, defaulting to false
                    // when unset.
                    bundleCreditCard.putBoolean("isHasOpenKF", PreferenceUtils.getBooleanParam("customerkey", false));
                    ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundleCreditCard, 0);
                    break;
                case "成为盟主":
                    Bundle bundleMengzhu = new Bundle();
                    // Fills the format template with the merchant number, the phone and the team
                    // id, in that order.
                    bundleMengzhu.putString("url", String.format(ApiUtil.renrendaili_mengzhu, UserData.getUserDataInSP().getMerchantNo(), UserData.getUserDataInSP().getPhone(), getString(R.string.lib_team_id)));
                    bundleMengzhu.putString("title", getString(R.string.rrdl_mengzhu));
                    ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundleMengzhu, 0);
                    break;
            }
        }
    }

    /**
     * Reacts to the two actions registered in initView. A message broadcast swaps the title-bar
     * icon for tag "red" or "no_red" and ignores any other tag. A sign-in success calls
     * getBonusCount, whose finally block also refreshes the integral count.
     */
    public class LocalReceiver extends BroadcastReceiver {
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
                getBonusCount();//签到后刷新余额

            }
        }
    }
}
