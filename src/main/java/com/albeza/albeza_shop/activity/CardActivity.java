/*
 * Runs the card-payment entry screen. The merchant sets an amount (or gets a fixed one), a
 * settlement type (receiveType) and, in the regular flow, a category and acquiring merchant; the
 * amount also sets which insurance tier is shown. In the regular and activation flows, the swipe
 * action calls shopOrderApi and then billNoApi, each adding results to the inherited bundle, and
 * ends in SwipeHintActivity. In quick-pay mode (intent_flag "3"), reqQuickFee loads rate choices
 * and the pay action calls reqCheckPassage, which opens QuickPay1Activity. The bundle is shared
 * across these async steps, so later screens see every value stored along the way.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeza.box.alipay.PayMangerUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.GalleryAdapter;
import com.albeza.albeza_shop.adapter.QuickFeeAdapter;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.AcqMerTypeEntity;
import com.albeza.albeza_shop.model.AcqMerTypeInfo;
import com.albeza.albeza_shop.model.GatherCodeInfo;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.QuickFeeChoseInfo;
import com.albeza.albeza_shop.model.ShopOrderModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.MoneyTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.MyCustomRecyclerView;
import com.albeza.albeza_shop.view.Numpad;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正在刷卡界面
 */

public class CardActivity extends BaseActivity {

    /**
     * Its center text also serves as the T0/T1 state: the right-button handler compares it with
     * the T0 string to decide which way to switch.
     */
    private TitleBar titleBar;
    /**
     * The category row is shown only when the merchant-type request returns entries; the name row
     * is shown only when a non-zero category with at least one merchant is selected; the quick-fee
     * row only in quick-pay mode with a non-empty rate list.
     */
    private LinearLayout ll_merchantCategory, ll_merchantCategoryName,ll_merchantQuickFee;
    /**
     * The first list holds the category gallery backed by datas; the second holds the quick-pay
     * rate choices.
     */
    private MyCustomRecyclerView recyclerView,recyclerViewQuickFee;
    private GalleryAdapter adapter;
    private QuickFeeAdapter adapterQuickFee;
    private TextView tv_money, tv_inputHint, tv_acqMerchantName;
    private Numpad numpad;
    private Button btn_swipe;
    private AutoLinearLayout mAutoLinearLayout;
    /**
     * Index into datas, whose entry 0 is the prepended "all" item, so the matching AcqDatas entry
     * is always at selectIndex - 1.
     */
    private int selectIndex = 0;
    /**
     * 0是T0，1是T1
     */
    private String receiveType = "0";
    /**
     * "1" or "4" enables the insurance logic; category loading and the merchant quota check run
     * only for "1". Regular flows read it from pay_source with "1" as the default.
     */
    private String source = "1";
    /**
     * Assigned only in the quick-pay path, just before reqCheckPassage sends it.
     */
    private String amount = "0";
    /**
     * Sent to the next screen only for source "1" with a category other than the first selected;
     * any value but "0" triggers the daily quota check before ordering.
     */
    private String acqMerchantNo = "0";// 0表示自动进件，其他值为号码牌
    private String acqMerchantName = "";// 号码牌名称
    /**
     * Parsed as a double and compared with the entered amount: the order is refused when quota
     * minus amount is zero or less, e.g. quota 500 and amount 500 is refused, 500.01 quota is
     * allowed.
     */
    private String dayQuota = "0";// 号码牌每日限额
    /**
     * Sent to ChooseMerchantActivity as "tag" and replaced by its "selectFlag" result; 0 after a
     * category click marks its first merchant as preselected.
     */
    private int acqMerchantNameSelected = -1; //自动进件选中标记
    /**
     * Both flags come from the bundle as strings, and only the exact value "1" counts as on.
     */
    private String zjxIsShowFlag = "0";  //控制整个行的显示
    private String zjxAppCheckFlag = "0";//控制按钮的选中状态

    /**
     * Tiers read from the bundle's "ZJX_LADDER"; each carries min_num, max_num (-1 meaning no
     * upper bound), price, sort, safe_quota and delay_quota, matched in list order by IsBelong.
     */
    private List<GatherCodeInfo.BodyBean.ZjxladderBean> mZjxladderList;
    /**
     * Maximum payout text shown in the insurance area, recomputed by updateZjxData on each amount
     * change.
     */
    private String mHighZjxValue; //最高可赔额度
    /**
     * Both flags are overwritten for each tier IsBelong inspects, so they only reflect the last
     * tier examined.
     */
    private boolean openTierMatch = false;
    private boolean rangeTierMatch = false;

    private static final String SHOW_T1_FLAG = "show_t1_flag";
    /**
     * Gallery items: an "all" entry at index 0 followed by one entry per server category, each
     * holding its sys_value and current icon.
     */
    private List<AcqMerTypeEntity> datas;
    /**
     * Tier matched for the current amount, or null when none matches; reset before each lookup.
     */
    private GatherCodeInfo.BodyBean.ZjxladderBean filterZjxladderBean;
    /**
     * intentFlag picks the flow ("3" quick pay, the two activation flags, anything else regular);
     * settleMent "1" fixes T0, "2" fixes T1, "3" starts at T0 and allows switching.
     */
    private String intentFlag, settleMent;
    /**
     * Raw category response body, one position behind datas because datas has the extra leading
     * "all" entry.
     */
    private List<AcqMerTypeInfo.BodyEntity> AcqDatas;
    //快捷收银手续费变量
    private String rateValue;

    /**
     * Insurance area: it is toggled between VISIBLE and INVISIBLE, and its visibility and checkbox
     * decide the purchase flag put in the bundle before the swipe screen.
     */
    private RelativeLayout layout_insurance;
    private TextView tv_insurance_value;
    private TextView tv_insurance_msg;
    private CheckBox cb_insurance;
    private ImageView iv_insurance_toliucheng;

    Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card;
    }

    /**
     * initInsuranceData runs first because initZJXViewData, reached later in this method, reads
     * and changes those views.
     */
    @Override
    protected void initView() {
        initInsuranceData();
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        ll_merchantCategory = (LinearLayout) getViewById(R.id.ll_merchant_category);
        ll_merchantCategoryName = (LinearLayout) getViewById(R.id.ll_merchant_category_name);
        ll_merchantQuickFee = (LinearLayout) getViewById(R.id.ll_merchant_quickfee);
        recyclerView = (MyCustomRecyclerView) getViewById(R.id.recycler_view);
        recyclerViewQuickFee = (MyCustomRecyclerView) getViewById(R.id.recycler_quickfee);
        tv_money = (TextView) getViewById(R.id.et_money);
        tv_inputHint = (TextView) getViewById(R.id.tv_input_hint);
        tv_acqMerchantName = (TextView) getViewById(R.id.tv_acq_merchantname);
        numpad = (Numpad) getViewById(R.id.num_pad);
        btn_swipe = (Button) getViewById(R.id.btn_swipe);

        // The numpad is given a height equal to the screen width in pixels, e.g. 1080 wide gives a
        // 1080-pixel-tall pad.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
        numpad.setLayoutParams(params);
        // The numpad writes into tv_money, whose text starts with the currency sign; the pay
        // handler and getInputData both strip that first character.
        numpad.setTextView(tv_money);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GalleryAdapter(mContext);
        recyclerView.setAdapter(adapter);

        //快捷收银费率列表
        LinearLayoutManager layoutManagerQuickFee = new LinearLayoutManager(mContext);
        layoutManagerQuickFee.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewQuickFee.setLayoutManager(layoutManagerQuickFee);
        adapterQuickFee = new QuickFeeAdapter(mContext);
        recyclerViewQuickFee.setAdapter(adapterQuickFee);

        intentFlag = bundle.getString("intent_flag");
        // Quick pay hides the category row and the T0/T1 switch, then loads the rate list;
        // settlement stays at the default T0.
        if ("3".equals(intentFlag))//快捷收银
        {
            ll_merchantCategory.setVisibility(View.GONE);
            titleBar.setTitleText("快捷收款");  //快捷收银页面，没有T1结算
            titleBar.setShowRight(View.GONE);
            settleMent = bundle.getString("settleMent");
            reqQuickFee();
        } else if ("connect_happy_send".equals(intentFlag)) {
            titleBar.setTitleText("欢乐送激活");
            titleBar.setShowRight(View.GONE);
            settleMent = bundle.getString("settleMent");
            if ("1".equals(settleMent)) {
                receiveType = "0";
            } else if ("2".equals(settleMent) || "3".equals(settleMent)) {
                receiveType = "1";
            }
            tv_money.setText("¥" + bundle.getString("frozen_money"));
            btn_swipe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shopOrderApi(bundle.getString("frozen_money"));
                }
            });
            btn_swipe.setVisibility(View.VISIBLE);
            numpad.setVisibility(View.GONE);
        } else if ("connect_happy_returns".equals(intentFlag)) {
            titleBar.setTitleText("欢乐返激活");
            titleBar.setShowRight(View.GONE);
            settleMent = bundle.getString("settleMent");
            if ("1".equals(settleMent)) {
                receiveType = "0";
            } else if ("2".equals(settleMent) || "3".equals(settleMent)) {
                receiveType = "1";
            }
            source = bundle.getString("pay_source");
            tv_money.setText("¥" + bundle.getString("frozen_money"));
            btn_swipe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shopOrderApi(bundle.getString("frozen_money"));
                }
            });
            btn_swipe.setVisibility(View.VISIBLE);
            numpad.setVisibility(View.GONE);
        } else {
            settleMent = bundle.getString("settleMent");
            // A missing pay_source defaults to "1", so the category request and quota check run
            // unless the caller says otherwise.
            source = bundle.getString("pay_source", "1");
            titleBar.setRightText(getString(R.string.switch_to));
            if ("1".equals(settleMent))//单T0
            {
                receiveType = "0";
                titleBar.setTitleText(getString(R.string.t0));
                titleBar.setShowRight(View.GONE);
            } else if ("2".equals(settleMent)) {
                // The T1-only case shows the T1 notice at once, as the manual switch to T1 does.
                showT1Dialog();
                receiveType = "1";
                titleBar.setTitleText(getString(R.string.t1));
                titleBar.setShowRight(View.GONE);
            } else if ("3".equals(settleMent)) { //默认是T0 并且可以切换
                // Only this case leaves the right button visible, so only "3" lets the user switch
                // between T0 and T1.
                receiveType = "0";
                titleBar.setTitleText(getString(R.string.t0));
            }
            // Categories are fetched only when source equals this value.
            final String merType = "1";// 1自动和号码牌分配，4超级收款
            if (TextUtils.equals(merType, source)) {
                getMerchantTypeApi();
            }
            // Any failure while reading the insurance extras, including a failed cast of the
            // ladder list, falls back to both flags "0".
            try {
                //得到表示显示值
                zjxIsShowFlag = bundle.getString("ZJX_IS_SHOUW", "0");
                //获取表示自行勾选值
                zjxAppCheckFlag = bundle.getString("ZJX_APPCHECK", "0");
                //传过来的阶梯列表
                mZjxladderList = (List<GatherCodeInfo.BodyBean.ZjxladderBean>) bundle.getSerializable("ZJX_LADDER");
                //初始化块区域数据
                initZJXViewData();
            } catch (Exception e) {
                zjxIsShowFlag = "0";
                zjxAppCheckFlag = "0";
            }
        }
    }

    @Override
    protected void eventOnClick() {
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between T0 and T1 based on the current title, then refreshes insurance
                // because T1 always hides that area.
                if (getString(R.string.t0).equals(titleBar.getCenterText())) {
                    showT1Dialog();
                    receiveType = "1";
                    titleBar.setTitleText(getString(R.string.t1));
                } else {
                    showToast("您的交易已切换为T0结算");
                    receiveType = "0";
                    titleBar.setTitleText(getString(R.string.t0));
                }
                updateZjxData();
            }
        });
        adapter.setOnRecyclerViewListener(new GalleryAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                recyclerViewPerclick(position);
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        // Marks the tapped rate, stores its value for reqCheckPassage and shows its remark as a
        // toast.
        adapterQuickFee.setOnRecyclerViewListener(new QuickFeeAdapter.OnRecyclerViewListener(){
            @Override
            public void onItemClick(int position) {
                adapterQuickFee.setSelectItem(position);
                adapterQuickFee.notifyDataSetChanged();
                rateValue = adapterQuickFee.getItem(position).getRateValue();
                showToast(adapterQuickFee.getItem(position).getRateRemark());
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });

        numpad.setPayCardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text holds the currency sign plus digits; a length under 2 means only the
                // sign or nothing was entered, e.g. "¥12.5" passes and becomes "12.5" after the
                // substring.
                String money = tv_money.getText().toString().trim();
                if (money.length() < 2) {
                    showToast("请输入正确金额");
                    return;
                }
                money = money.substring(1, money.length());
                // The stripped text must pass MoneyTools.isAmount and be greater than zero after
                // MathUtil.twoNumber, otherwise the same error toast is shown.
                if (MoneyTools.isAmount(money) && Float.parseFloat(MathUtil.twoNumber(money)) > 0) {

                if ("3".equals(intentFlag)) {
                     // Quick pay stores the unformatted amount; it is normalized with
                     // MathUtil.twoNumber only when put in the bundle after the channel check.
                     amount = money;
                    reqCheckPassage();
                }else {

                    //支付产品号码牌如果选择指定产品时，判断刷卡金额是否大于号码牌剩余额度
                    if (TextUtils.equals("1", source) && !TextUtils.equals("0", acqMerchantNo)) {
                        // Applies only when a specific acquiring merchant was chosen under source
                        // "1"; automatic assignment ("0") skips the quota check.
                        if (Double.valueOf(dayQuota) - Double.valueOf(money) <= 0) {
                            showToast(getString(R.string.chosemerchant_no_money));
                            return;
                        }
                    }
                    bundle.putString("amount", MathUtil.twoNumber(money));
                    // The terminal KSN is stored with the amount before the order request starts.
                    bundle.putString("deviceName", MyApplication.getInstance().getPayMangerUtil().getPayManger().getKsn());//设备号

                    shopOrderApi(MathUtil.twoNumber(money));
                }
            } else {
                showToast("请输入正确金额");
            }
        }

        });
        tv_acqMerchantName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The name row is visible only after a non-zero category with merchants is
                    // chosen, so selectIndex - 1 addresses that category's merchant list; any
                    // exception is only logged.
                    Intent intent = new Intent(mContext, ChooseMerchantActivity.class);
                    // When the label shows the random-ticket text, the chooser opens with nothing
                    // selected (-1).
                    if (TextUtils.equals(tv_acqMerchantName.getText().toString(),mContext.getString(R.string.random_ticket))) {
                        acqMerchantNameSelected = -1;
                    }
                    intent.putExtra("tag", acqMerchantNameSelected); // -1表示全部
                    intent.putExtra("receiveType", receiveType); // 1表示T1 0表示T0
                    intent.putExtra("list", (Serializable) AcqDatas.get(selectIndex - 1).getData());
                    // Request code 100 is the one onActivityResult reads the chosen merchant from.
                    startActivityForResult(intent, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    //给金额改变加入监听器
        tv_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // Only sources "1" and "4" refresh insurance on each keystroke; clearing the amount
            // hides the area.
            @Override
            public void afterTextChanged(Editable editable) {
                //需要判断是网关的才去刷新数据
                if ("1".equals(source) || "4".equals(source))//网关或者超级收款
                {
                    if (!TextUtils.isEmpty(getInputData())) {
                        updateZjxData();
                    }else{
                        layout_insurance.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Swaps icons when a category is tapped: the old selection gets its normal icon from ids, the
     * new one its pressed icon from ids2, both indexed by sys_value. For example, sys_value "3"
     * gives ids[3] and ids2[3], while "20" falls back to the generic icons.
     */
    private void recyclerViewPerclick(int position) {
        datas.get(selectIndex).setSelected(false);
        datas.get(position).setSelected(true);

        if (selectIndex >= 0 && selectIndex < datas.size()) {
            String sys_value = datas.get(selectIndex).getSys_value();
            if (Integer.parseInt(sys_value) < ids.length) {
                datas.get(selectIndex).setResId(ids[Integer.parseInt(sys_value)]);
            } else {
                datas.get(selectIndex).setResId(R.drawable.tongyong_btn_nor);
            }
        } else {
            datas.get(selectIndex).setResId(R.drawable.tongyong_btn_nor);
        }

        if (position < datas.size()) {
            String sys_value = datas.get(position).getSys_value();
            if (Integer.parseInt(sys_value) < ids2.length) {
                datas.get(position).setResId(ids2[Integer.parseInt(sys_value)]);
            } else {
                datas.get(position).setResId(R.drawable.tongyong_btn_pree);
            }
        } else {
            datas.get(position).setResId(R.drawable.tongyong_btn_pree);
        }
        selectIndex = position;
        adapter.notifyDataSetChanged();
        // For source "1", index 0 means automatic assignment ("0"); any other index preselects the
        // category's first merchant with its number, name and daily quota, or falls back to
        // automatic if the category has none.
        if (TextUtils.equals("1", source)) {
            if (selectIndex == 0) {
                ll_merchantCategoryName.setVisibility(View.GONE);
                acqMerchantNo = "0";
            } else {
                if (AcqDatas.get(selectIndex - 1).getData() != null && AcqDatas.get(selectIndex - 1).getData().size() != 0) {
                    ll_merchantCategoryName.setVisibility(View.VISIBLE);
                    acqMerchantNo = AcqDatas.get(selectIndex - 1).getData().get(0).getAcqMerchantNo();
                    acqMerchantName = AcqDatas.get(selectIndex - 1).getData().get(0).getAcqMerchantName();
                    acqMerchantNameSelected = 0;
                    dayQuota = AcqDatas.get(selectIndex - 1).getData().get(0).getDayQuota();
                    tv_acqMerchantName.setText(AcqDatas.get(selectIndex - 1).getData().get(0).getAcqMerchantName());
                } else {
                    ll_merchantCategoryName.setVisibility(View.GONE);
                    acqMerchantNo = "0";
                }
            }
        }
    }

    /**
     * Reads the chooser's "text" as the merchant number together with name, quota and selection
     * index; a cancelled chooser leaves the previous choice in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100 == requestCode && RESULT_OK == resultCode) {
            acqMerchantNo = data.getStringExtra("text");
            acqMerchantName = data.getStringExtra("acqMerchantName");
            dayQuota = data.getStringExtra("dayQuota");
            acqMerchantNameSelected = data.getIntExtra("selectFlag", -1);
            tv_acqMerchantName.setText(acqMerchantName);
        }
    }

    /**
     * Non-cancelable T1 notice that closes only via its button; the message group's bottom margin
     * is zeroed before showing.
     */
    private void showT1Dialog() {
        final CustomDialog dialog = new CustomDialog(mContext);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_t1, null);
        Button btn = (Button) view.findViewById(R.id.btn_know);
        dialog.setView(view);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialog.getMessageGroup().getLayoutParams();
        params.bottomMargin = 0;
        dialog.getMessageGroup().setLayoutParams(params);
        dialog.show();
    }

    /**
     * First step of ordering: the progress dialog is dismissed here only on error or a failed
     * header, so on success it stays up until billNoApi finishes.
     */
    private void shopOrderApi(String amount) {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("amount", amount);

        OkHttpClientManager.postAsyn(ApiUtil.shop_order_url, params, new OkHttpClientManager.ResultCallback<ShopOrderModel>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(ShopOrderModel response) {
                LogUtils.d("TAG", "response = " + response);
                // The typed response is read without a null check on header or body; a failed
                // header shows the server's error text.
                JsonHeader.HeaderEntity header = response.getHeader();
                if (!header.getSucceed()) {
                    dismissProgressDialog();
                    showToast(header.getErrMsg());
                } else {
                    ShopOrderModel.BodyEntity body = response.getBody();
                    bundle.putString("amount", body.getAmount());
                    bundle.putString("accountName", body.getAccountName());
                    bundle.putString("merchantName", body.getMerchantNo());
                    bundle.putString("orderId", body.getOrderId());//orderId流水号

                    bundle.putString("mobile", body.getMobile());

                    // The bill number is requested only after the order data is in the bundle.
                    billNoApi();
                }
            }
        });
    }

    /**
     * Second step: dismisses the progress dialog on every outcome, then on success puts the bill
     * number and flow-specific values in the bundle and opens the swipe screen.
     */
    private void billNoApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("userName", UserData.getUserDataInSP().getPhone());
        OkHttpClientManager.postAsyn(ApiUtil.bill_no_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("TAG", "response = " + response);
                Gson gson = new Gson();
                JsonHeader header = gson.fromJson(response, JsonHeader.class);
                if (!header.getHeader().getSucceed()) {
                    showToast(header.getHeader().getErrMsg());
                } else {
                    try {
                        // The bill number comes from the response body's "orderId"; a missing
                        // field throws a JSONException, which is only logged.
                        String billNo = new JSONObject(response).getJSONObject("body").getString("orderId");
                        if (TextUtils.isEmpty(billNo)) {
                            showToast("获取数据异常");
                        } else {
                            bundle.putString("billno", billNo);
                            bundle.putString("receive_flag", "receive");
                            bundle.putString("deviceName", MyApplication.getInstance().getPayMangerUtil().getPayManger().getKsn());//设备号
                            // receiveType is always stored; only regular source "1" flows with a
                            // category other than "all" also store the category's sys_value and
                            // merchant number.
                            if ("connect_happy_send".equals(intentFlag) || "connect_happy_returns".equals(intentFlag))//hly连接
                            {
                                bundle.putString("receiveType", receiveType);
                            } else {
                                bundle.putString("receiveType", receiveType);
                                if (TextUtils.equals(source, "1") && selectIndex - 1 >= 0) {
                                    bundle.putString("acqMerchantType", datas.get(selectIndex).getSys_value());
                                    bundle.putString("acqMerchantNo", acqMerchantNo);
                                }
                            }
                            // Source "4" adds a marker key for the swipe screen.
                            if (TextUtils.equals("4", source)) {
                                bundle.putString("superGather", "superGather");
                            }
                            /**
                             * 自己傲软pos不受控制，网关要受控制
                             * 保额显示与不显示不受此控制
                             */
                            if ("1".equals(source) || "4".equals(source))
                            {
                                // Purchase is "1" only when the area is visible and checked at
                                // swipe time; for sources other than "1" and "4" the key is not
                                // written at all.
                                if (layout_insurance.getVisibility() == View.VISIBLE && cb_insurance.isChecked()){
                                    bundle.putString("ZJX_BUY_INSURANCE_KEY","1");
                                }
                                else{
                                    bundle.putString("ZJX_BUY_INSURANCE_KEY","0");
                                }
                            }
                            goActivity(SwipeHintActivity.class, bundle);
                       }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 请求服务器获取小号牌分类
     */
    private void getMerchantTypeApi() {
        // Fetches categories for source "1". For one configured team id the request also carries
        // the terminal KSN as divNo.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        if ("100010".equals(ConfigPorperties.getInstance().getTeamId())) {
            params.put("divNo", PayMangerUtil.getInstance().getPayManger().getKsn());
        }
        if (TextUtils.equals("1", source)) {
            params.put("superGather", "superGather");
        }
        OkHttpClientManager.postAsyn(ApiUtil.get_merchant_type_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("TAG", "response = " + response);
                try {
                    Gson gson = new Gson();
                    AcqMerTypeInfo infos = gson.fromJson(response, AcqMerTypeInfo.class);
                    if (!infos.getHeader().getSucceed()) {
                        showToast(infos.getHeader().getErrMsg());
                    } else {
                        if (infos.getBody() != null && infos.getBody().size() > 0) {
                            ll_merchantCategory.setVisibility(View.VISIBLE);
                            // Must run before the loop, since ids and ids2 stay null until
                            // categories arrive.
                            initIds();
                            datas = new ArrayList<>();
                            // The leading "all" entry starts selected with pressed icon ids2[0]
                            // and sys_value "0", matching selectIndex 0.
                            datas.add(new AcqMerTypeEntity("0", getString(R.string.random_all), ids2[0], true));
                            for (int i = 0; i < infos.getBody().size(); i++) {
                                AcqMerTypeEntity entity = new AcqMerTypeEntity();
                                entity.setSys_name(infos.getBody().get(i).getSys_name());// sys_name 行业类型
                                entity.setSys_value(infos.getBody().get(i).getSys_value());// sys_value 行业类型值
                                // sys_value must be a numeric string; a non-numeric value throws,
                                // and the outer catch hides the whole category row.
                                int position = Integer.parseInt(entity.getSys_value());
                                if (position < ids.length) {
                                    entity.setResId(ids[position]);
                                } else {
                                    entity.setResId(R.drawable.tongyong_btn_nor);
                                }
                                datas.add(entity);
                            }
                            // Kept alongside datas so that gallery index i maps to AcqDatas index
                            // i - 1.
                            AcqDatas = infos.getBody();
                            adapter.setList(datas);
                        } else {
                            ll_merchantCategory.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ll_merchantCategory.setVisibility(View.GONE);
                    showToast(getString(R.string.exception_getdata));
                }
            }
        });
    }

    /**
     * 请求服务器获取快捷费率列表
     */
    private void reqQuickFee() {
        // Loads quick-pay rates for the gatherCode from the bundle; the first rate is preselected
        // so a payment can go through without a tap. Errors are only logged, leaving the row in
        // its layout state.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("gatherCode", bundle.getString("gatherCode"));

        OkHttpClientManager.postAsyn(ApiUtil.getServiceRate, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                LogUtils.d("reqQuickFee onerror");
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("TAG", "response = " + response);
                try {
                    Gson gson = new Gson();
                    QuickFeeChoseInfo infos = gson.fromJson(response, QuickFeeChoseInfo.class);
                    if (!infos.getHeader().getSucceed()) {
                        showToast(infos.getHeader().getErrMsg());
                    } else {
                        if (infos.getBody() != null && infos.getBody().size() > 0) {
                            ll_merchantQuickFee.setVisibility(View.VISIBLE);
                            rateValue = infos.getBody().get(0).getRateValue();
                            adapterQuickFee.setList(infos.getBody());
                        } else {
                            ll_merchantQuickFee.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ll_merchantQuickFee.setVisibility(View.GONE);
                    LogUtils.d("reqQuickFee Exception");
                }
            }
        });

    }
    /**
     * Checks the channel for the chosen rate and amount; on success stores the normalized amount,
     * the optional channelCode (null when the body lacks it) and the rate, then opens
     * QuickPay1Activity and closes this screen.
     */
    private void reqCheckPassage() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("gatherCode", bundle.getString("gatherCode"));
        params.put("rateValue",rateValue);
        params.put("amount",amount);

        OkHttpClientManager.postAsyn(ApiUtil.checkPassage_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("checkPassage_url : response = " + response);
                try {
                    JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
                    if (!header.getHeader().getSucceed()) {
                        showToast(header.getHeader().getErrMsg());
                    } else {
                        String channelCode = null;
                        JSONObject body = new JSONObject(response).getJSONObject("body");
                        if (body.has("channelCode")) {
                            channelCode = body.getString("channelCode");
                        }
                        bundle.putString("amount", MathUtil.twoNumber(amount));
                        bundle.putString("channelCode", channelCode);
                        bundle.putString("rateValue", rateValue);
                        goActivity(QuickPay1Activity.class, bundle);
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        });


    }


    /**
     * Cancels each request this screen may start, keyed by its URL, so late callbacks don't act on
     * a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpClientManager.cancel(ApiUtil.shop_order_url);
        OkHttpClientManager.cancel(ApiUtil.checkPassage_url);
        OkHttpClientManager.cancel(ApiUtil.getServiceRate);
        OkHttpClientManager.cancel(ApiUtil.get_merchant_type_url);
        OkHttpClientManager.cancel(ApiUtil.bill_no_url);
    }

    /**
     * Normal and pressed icons, 13 each, indexed by a category's sys_value; any sys_value of 13 or
     * more uses the generic icons.
     */
    private Integer[] ids;
    private Integer[] ids2;

    private void initIds() {
        ids = new Integer[]{
                R.drawable.quanbu_btn_nor, R.drawable.dianqi_btn_nor,
                R.drawable.caoshi_btn_nor, R.drawable.dianzi_btn_nor,
                R.drawable.piao_btn_nor, R.drawable.jiudian_btn_nor,
                R.drawable.zhubao_btn_nor, R.drawable.meirong_btn_nor,
                R.drawable.yinshi_btn_nor, R.drawable.zixun_btn_nor,
                R.drawable.jiayou_btn_nor, R.drawable.fuzhuang_btn_nor,
                R.drawable.chefang_btn_nor
        };
        ids2 = new Integer[]{
                R.drawable.quanbu_btn_pree, R.drawable.dianqi_btn_pree,
                R.drawable.caoshi_btn_pree, R.drawable.dianzi_btn_pree,
                R.drawable.piao_btn_pree, R.drawable.jiudian_btn_pree,
                R.drawable.zhubao_btn_pree, R.drawable.meirong_btn_pree,
                R.drawable.yinshi_btn_pree, R.drawable.zixun_btn_pree,
                R.drawable.jiayou_btn_pree, R.drawable.fuzhuang_btn_pree,
                R.drawable.chefang_btn_pree
        };
    }

    private void initInsuranceData() {
        layout_insurance = (RelativeLayout) getViewById(R.id.layout_insurance_container);
        tv_insurance_msg = (TextView) getViewById(R.id.tv_insurance_msg);
        tv_insurance_value = (TextView) getViewById(R.id.tv_insurance_value);
        cb_insurance = (CheckBox) getViewById(R.id.cb_insurance);
        iv_insurance_toliucheng = (ImageView) getViewById(R.id.iv_insurance_toliucheng);
        // Opens the insurance terms page with a new local bundle, so the shared order bundle is
        // left untouched.
        iv_insurance_toliucheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "保险条款");
                bundle.putString("url", ApiUtil.get_zjxExplanation + "1");
                goActivity(WebViewActivity.class, bundle);
            }
        });
    }

    /**
     * 查找输入金额所属的保险阶梯
     * @param inputData 输入金额
     * @return 匹配的阶梯，没有则返回null
     */
    private GatherCodeInfo.BodyBean.ZjxladderBean IsBelong(String inputData) {

        // Scans tiers in order and returns the first match: a tier with max_num -1 matches any
        // amount at or above min_num, others match min_num up to but excluding max_num. With tiers
        // [0,100) and [100,-1], input 99.99 hits the first and 100 the second.
        if (mZjxladderList != null && mZjxladderList.size() > 0) {

            for (int i = 0; i < mZjxladderList.size(); i++) {
                openTierMatch = -1.0f == Float.parseFloat(mZjxladderList.get(i).getMax_num()) && MoneyTools.string2Double(mZjxladderList.get(i).getMin_num()) <= MoneyTools.string2Double(inputData);
                rangeTierMatch = MoneyTools.string2Double(mZjxladderList.get(i).getMin_num()) <= MoneyTools.string2Double(inputData) && MoneyTools.string2Double(inputData) < MoneyTools.string2Double(mZjxladderList.get(i).getMax_num());
                if (openTierMatch || rangeTierMatch) {

                    return mZjxladderList.get(i);
                }
                if (i >= mZjxladderList.size())
                    return null;
            }
        }
        return null;
    }

    /**
     * 初始化数据，从ZJX_IS_SHOUW里提取显示数据，并调用刷新数据方法
     */
    private void initZJXViewData() {
        //网关和超级收款做保险
        if ("1".equals(source) || "4".equals(source)) {
            // Only sources "1" and "4" apply the show and check flags; other sources start with
            // the area hidden before the shared refresh.
            setViewShowFromFlag();
        } else {
            layout_insurance.setVisibility(View.INVISIBLE);
        }
        updateZjxData();
    }

    /**
     * 设置隐现
     */
    private void setViewShowFromFlag() {
        //设置显示隐藏
        layout_insurance.setVisibility("1".equals(zjxIsShowFlag) ? View.VISIBLE : View.INVISIBLE);
        //设置checkBox选中状态
        cb_insurance.setChecked("1".equals(zjxAppCheckFlag));
    }

    /**
     * 根据输入金额刷新保险区域的状态信息和提示保险详细信息
     */
    public void updateZjxData() {
        // An empty amount hides the area; otherwise the area is filled from the matched tier, or
        // cleared when there is none.
        if (TextUtils.isEmpty(getInputData())) {
            layout_insurance.setVisibility(View.INVISIBLE);
        }else {
            filterZjxladderBean = null;
            filterZjxladderBean = IsBelong(getInputData());

            if (filterZjxladderBean != null) {
                //设置金额
                tv_insurance_value.setText("¥" + filterZjxladderBean.getPrice());
                // Tier sort "1" scales payout with the amount: safe_quota + amount × delay_quota,
                // e.g. 1000 + 200 × 0.5 = 1100 before MathUtil.MathCeilValue; other tiers use the
                // fixed safe_quota + delay_quota.
                if ("1".equals(filterZjxladderBean.getSort())) {
                    //设置最高可赔额度
                    mHighZjxValue = MathUtil.MathCeilValue(MathUtil.add(filterZjxladderBean.getSafe_quota(), MathUtil.multiply(getInputData(), filterZjxladderBean.getDelay_quota()))) + "";
                    tv_insurance_msg.setText("最高可赔" + mHighZjxValue + "元");
                } else {
                    mHighZjxValue = MathUtil.MathCeilValue(MathUtil.add(filterZjxladderBean.getSafe_quota(), filterZjxladderBean.getDelay_quota())) + "";
                    tv_insurance_msg.setText("最高可赔" + mHighZjxValue + "元");
                }
                // Reapplies the default show and check flags on each match, so changing the amount
                // resets the checkbox to the ZJX_APPCHECK default.
                setViewShowFromFlag();
            }
            else{
                // No tier matched: the area is hidden, unchecked and labeled as not purchasable,
                // so the purchase flag ends up "0".
                layout_insurance.setVisibility(View.INVISIBLE);
                tv_insurance_value.setText("不可购买");
                tv_insurance_msg.setText("刷卡金额过低，无法投保！");
                cb_insurance.setChecked(false);
            }
            // T1 settlement and both activation flows hide the area after the tier logic, whatever
            // the tier result.
            if(receiveType.equals("1")){
                layout_insurance.setVisibility(View.INVISIBLE);
            }

            if ("connect_happy_send".equals(intentFlag) || "connect_happy_returns".equals(intentFlag))//hly连接
            {
                layout_insurance.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Strips whitespace and the currency sign, e.g. "¥ 12.50" becomes "12.50" and a lone sign
     * becomes empty.
     */
    public String getInputData() {
        return tv_money.getText().toString().trim().replace("¥", "");
    }
}
