/*
 * Shows the detail of one settlement or payment record using only values passed in the launching
 * bundle. initView picks a header image and a fee line from the title and either settle_type or
 * pay_method, then formats the amount. It then builds one KeyValueView row per entry of
 * "keyDatas", looking each value up in the "datas" map. When the bundle flags an insurance order,
 * a status row is shown; tapping it fetches the order detail asynchronously and opens
 * RecordInsuranceDetailActivity with the response body. The click handler reads zjxAboutOrderNo,
 * which setIsZjxView fills during initView.
 */
package com.albeza.albeza_shop.activity;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.ZjxTransOrderDetailRsBean;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.KeyValueView;
import com.albeza.shop_library.view.TitleBar;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;

/**
 * 流水详情
 *
 */
public class RecordDetailActivity extends BaseActivity {

    private ImageView iv_head;
    private TextView tv_money;
    private TextView tv_fee;

    private Button btn_getTicket;
    TitleBar titleBar;

    //详情展示内容布局
    LinearLayout layout_content;

    //是否是保险订单的标志
    private String isOrderIsZjxValue;
    private String zjxOrderNPrm;
    String strStatus;
    //保险板块
    private RelativeLayout layout_insurance_msg;
    private TextView tv_insurance_value;
    private ImageView iv_insurance;

    /**
     * Insurance order number; starts empty but becomes null when the bundle lacks
     * "ZJX_ORDER_NO_FLAG", which is why the click handler checks both null and empty.
     */
    private String zjxAboutOrderNo ="";
    /**
     * Rebuilt on each request and also passed to getAsyn as its last argument.
     */
    private String getInsuranceDetail_url="";
    /**
     * Body of the last successful detail response; it is forwarded to the insurance detail screen.
     */
    private ZjxTransOrderDetailRsBean.BodyBean  mBodyBean;
    /**
     * Read from the bundle only when the insurance flag is "1"; otherwise it stays "" and maps to
     * a blank label.
     */
    private String zjxBxTypeValue = "";
    private String  zjxBxTypeValueMsg="";
    Resources resource;
    ColorStateList csl;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_detail;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void initView() {

        resource = this.getBaseContext().getResources();
        titleBar = getViewById(R.id.title_bar);
        iv_head = getViewById(R.id.iv_head);
        tv_money = getViewById(R.id.tv_money);
        tv_fee = getViewById(R.id.tv_fee);
        btn_getTicket = getViewById(R.id.btn_get_ticket);
        layout_content = getViewById(R.id.record_detail_content);

        layout_insurance_msg = getViewById(R.id.layout_insurance_msg);
        tv_insurance_value = getViewById(R.id.tv_insurance_value);
        iv_insurance = getViewById(R.id.iv_insurance);


        // The exact title literal chosen by the caller decides the layout: the settlement branch
        // keys off settle_type, every other title keys off pay_method.
        String title = bundle.getString("title");
        titleBar.setTitleText(title);
        //设置保险信息显示
        setIsZjxView();

        if ("到账详情".equals(title)) {
            String settleType = bundle.getString("settle_type");
            // settle_type "1" gives t0_big_img and "2" gives tx_big_img; any other value,
            // including a missing key (null), falls back to t1_big_img.
            if ("1".equals(settleType)) {//T0
                iv_head.setImageResource(R.drawable.t0_big_img);
            } else if("2".equals(settleType)){
                iv_head.setImageResource(R.drawable.tx_big_img);
            }else{
                iv_head.setImageResource(R.drawable.t1_big_img);
            }
            // The settlement view never offers a ticket, and its fee line comes from setDiscount
            // rather than setRechargeFee.
            btn_getTicket.setVisibility(View.GONE);
            setDiscount();
        } else {
            // Only pay_method "1" makes the ticket button visible; unknown or missing codes get
            // default_img and no button.
            String payMethod = bundle.getString("pay_method");
            if ("3".equals(payMethod)) {
                iv_head.setImageResource(R.drawable.weixin_big_img);
                btn_getTicket.setVisibility(View.GONE);
            } else if ("1".equals(payMethod)) {
                iv_head.setImageResource(R.drawable.swiping_card);
                btn_getTicket.setVisibility(View.VISIBLE);
            } else if ("4".equals(payMethod)) {
                iv_head.setImageResource(R.drawable.quick_img);
                btn_getTicket.setVisibility(View.GONE);
            } else if ("2".equals(payMethod)) {
                iv_head.setImageResource(R.drawable.alipay);
                btn_getTicket.setVisibility(View.GONE);
            } else if ("5".equals(payMethod)) {
                iv_head.setImageResource(R.drawable.yl_big_img);
                btn_getTicket.setVisibility(View.GONE);
            } else {
                iv_head.setImageResource(R.drawable.default_img);
                btn_getTicket.setVisibility(View.GONE);
            }
            setRechargeFee();
        }

        // The amount string goes through MathUtil.twoNumber before the currency suffix is added.
        tv_money.setText(MathUtil.twoNumber(bundle.getString("money")) + "元");


        // keyDatas sets the row order and labels, and datas supplies the values. keyDatas must be
        // present, because size() is called on it without a check.
        HashMap<String,String> datas = (HashMap<String, String>) bundle.getSerializable("datas");
        List<String> keyDatas = (List<String>) bundle.getSerializable("keyDatas");
        int keySize = keyDatas.size();
        for (int i=0; i<keySize; i++) {
            KeyValueView keyValueView = new KeyValueView(mContext);
            keyValueView.setTextKey(keyDatas.get(i));
            // Only the settlement card number row is masked through CardTools; other values are
            // shown as stored, and a key missing from datas passes null to the row.
            if ("结算卡号".equals(keyDatas.get(i))) {
                keyValueView.setTextValue(CardTools.hideCardNumWithStar(datas.get(keyDatas.get(i))));
            } else {
                keyValueView.setTextValue(datas.get(keyDatas.get(i)));
            }
            layout_content.addView(keyValueView);
        }
    }

    /**
     * 设置服务费
     */
    public void  setDiscount (){
        // When verification_fee is non-zero, the line shows merchant_fee with the 元 suffix only if
        // merchant_fee is also non-zero, and is otherwise empty. Example: verification 1.5 and
        // merchant 2 give "手续费2元", while merchant "0" gives "". When verification_fee is empty or
        // zero, merchant_fee is shown with no suffix.
        StringBuffer stringBuffer = new StringBuffer();
        String merchant_fee =  bundle.getString("merchant_fee");
        String verification_fee =  bundle.getString("verification_fee");
        String merchant_price =  bundle.getString("merchant_price");

        tv_fee.setTextColor(getResColor(R.color.discount_text_color));
        if(!TextUtils.isEmpty(verification_fee) && (Double.valueOf(verification_fee) != 0)){
            if(!TextUtils.isEmpty(merchant_fee) && (Double.valueOf(merchant_fee) != 0)){//手续费
                stringBuffer.append("手续费").append( merchant_fee)
                        .append("元");
            }
            tv_fee.setText(stringBuffer.toString());
        }else{
            //只显示一个服务费
            stringBuffer.append("手续费").append( merchant_fee);
            tv_fee.setText(stringBuffer.toString());
        }
    }

    /**
     * 设置充值手续费
     */
    private void  setRechargeFee() {

        // Chooses one of four labels from deduction_fee and merchant_price. The first two branches
        // cover every non-zero deduction_fee, split by whether merchant_price is non-zero.
        String merchant_fee = bundle.getString("merchant_fee");
        String deduction_fee = bundle.getString("deduction_fee");
        String actual_fee = bundle.getString("actual_fee");
        String merchant_price = bundle.getString("merchant_price");
        String deduction_mer_fee = bundle.getString("deduction_mer_fee");
        String mer_actual_fee = bundle.getString("mer_actual_fee");

        StringBuffer stringBuffer = new StringBuffer();
        tv_fee.setTextColor(getResColor(R.color.recharge_fee_text_color));

        // Example: deduction 1, price "" gives "手续费" followed by merchant_fee and 元.
        if (!TextUtils.isEmpty(deduction_fee) && (Double.valueOf(deduction_fee) != 0)
                && (TextUtils.isEmpty(merchant_price)
                || (Double.valueOf(merchant_price) == 0))) {//只显示一个服务费
            stringBuffer.append("手续费").append(merchant_fee + "元");
            tv_fee.setText(stringBuffer.toString());

        } else if (!TextUtils.isEmpty(deduction_fee) && (Double.valueOf(deduction_fee) != 0)
                && (!TextUtils.isEmpty(merchant_price)
                && (Double.valueOf(merchant_price) != 0))) {//交易手续费
            // Reached when both deduction_fee and merchant_price are non-zero, for example
            // deduction 1 and price 3.
            stringBuffer.append("交易手续费").append(merchant_fee + "元");
            tv_fee.setText(stringBuffer.toString());
        } else if (((!TextUtils.isEmpty(deduction_fee)) && (Double.valueOf(deduction_fee) != 0))
                || (TextUtils.isEmpty(merchant_price)
                || (Double.valueOf(merchant_price) == 0))) {//只显示一个服务费
            // Reached only when deduction_fee is empty or zero and merchant_price is empty or
            // zero. This variant uses a full-width colon and no unit, e.g. "手续费：2".
            stringBuffer.append("手续费：").append(merchant_fee);
            tv_fee.setText(stringBuffer.toString());
        } else {//只显示一个服务费
            // Remaining case: deduction_fee is empty or zero while merchant_price is non-zero.
            stringBuffer.append("交易手续费").append(merchant_fee).append("元");
            tv_fee.setText(stringBuffer.toString());
        }
    }

    @Override
    protected void eventOnClick() {
        btn_getTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole incoming bundle on, so TicketActivity sees the same record
                // fields.
                goActivity(TicketActivity.class, bundle);
            }
        });

        layout_insurance_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no order number, the tap does nothing.
                if (zjxAboutOrderNo != null && !TextUtils.isEmpty(zjxAboutOrderNo)) {
                    toGetInsuranceData();
                }
            }
        });
    }

    private void toGetInsuranceData() {

        // The order number is appended directly to the base detail URL.
        getInsuranceDetail_url = ApiUtil.get_zjxTransOrderDetail+zjxAboutOrderNo;
        OkHttpClientManager.getAsyn(getInsuranceDetail_url, new OkHttpClientManager.ResultCallback<ZjxTransOrderDetailRsBean>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));

            }


            @Override
            public void onResponse(ZjxTransOrderDetailRsBean response) {
                dismissProgressDialog();

                // A null response is ignored without any message.
                if (response != null) {
                    try {
                        // A header failure shows the server message. Any exception while reading
                        // the header or body is caught and turned into a generic data-error toast.
                        if (!response.getHeader().isSucceed()) {
                            showToast(response.getHeader().getErrMsg());

                        } else {
                            mBodyBean = response.getBody();

                            // This local Bundle shadows the activity's bundle field, so only the
                            // body is sent, under the key RecordInsuranceDetailActivity reads.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ZJX_DETAIL_KEY_FLAG", mBodyBean);
                            goActivity(RecordInsuranceDetailActivity.class, bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.exception_getdata));

                    }
                }
            }
        },getInsuranceDetail_url);
    }


    /**
     * 初始化是否是保险订单的显示
     */
    protected void setIsZjxView() {
        try {
            // The flag defaults to "0", and any exception while reading resets it to "0", so the
            // insurance row stays hidden.
            isOrderIsZjxValue = bundle.getString("ZJX_ORDER_DETAIL_FLAG", "0");
            zjxAboutOrderNo = bundle.getString("ZJX_ORDER_NO_FLAG");
            if ("1".equals(isOrderIsZjxValue)) {
                zjxBxTypeValue = bundle.getString("zjxOrder_bxType_Key");
            }

        } catch (Exception e) {
            isOrderIsZjxValue = "0";
        }
        if ("1".equals(isOrderIsZjxValue)) {
            layout_insurance_msg.setVisibility(View.VISIBLE);
            tv_insurance_value.setText(getInsuranceStatusMsg(zjxBxTypeValue));
        } else {
            layout_insurance_msg.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the four known status codes to labels, and returns a single space for null or unknown
     * codes. It also keeps the result in zjxBxTypeValueMsg.
     * RecordInsuranceDetailActivity.GetBdTypeMsg uses the same mapping.
     */
    private String getInsuranceStatusMsg(String bdType) {

        if ("SUCCESS".equals(bdType)) {
            zjxBxTypeValueMsg = "投保成功";
        } else if ("FAILED".equals(bdType)) {
            zjxBxTypeValueMsg = "投保失败";
        } else if ("INIT".equals(bdType)) {
            zjxBxTypeValueMsg = "初始化";
        } else if ("OVERLIMIT".equals(bdType)) {
            zjxBxTypeValueMsg = "已退保";
        } else {
            zjxBxTypeValueMsg = " ";
        }
        return zjxBxTypeValueMsg;
    }


}
