/*
 * Shows the details of one balance-use record passed in through the starting bundle, and on a tap
 * fetches the related collection order from the server and opens RecordDetailActivity with it.
 * initView reads the UseDetails object under key "tag" and fills the labels. The click handler on
 * the order row calls selectCollectionRecordDetail, which posts the merchant number and the
 * record's tid as orderNo. The response is checked through its header first, then parsed again as
 * RecordDetailInfo. It is then flattened into a label map plus an ordered key list and packed into
 * a Bundle for the next screen.
 */
package com.albeza.albeza_shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.RecordDetailInfo;
import com.albeza.albeza_shop.model.UseDetails;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UseDetailsInfoActivity extends BaseActivity {

    /**
     * Read from key "tag" of the incoming bundle; initView dereferences it at once, so the caller
     * must supply it, and its tid is later sent as the order number.
     */
    UseDetails useDetails;
    ImageView imageViewHead;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detailsinfo;
    }

    @Override
    protected void initView() {
        useDetails = (UseDetails) bundle.getSerializable("tag");

        imageViewHead = (ImageView) getViewById(R.id.ivew_headimage);

        // Concatenating with "" turns each value, including a number, into text for the label.
        setText(R.id.tv_jyddh, useDetails.getCouponNo() + "");
        setText(R.id.tv_zc, MathUtil.twoNumber(useDetails.getUsedbalance()));
        setText(R.id.tv_sysj, useDetails.getUsedTime() + "");

        // Only type "4" gets the merchant-fee icon and label; every other type, including null,
        // gets the withdrawal-fee pair, since TextUtils.equals accepts null without throwing.
        if (TextUtils.equals("4", useDetails.getType())) {
            imageViewHead.setImageResource(R.mipmap.deduct_optionalmerchant_fee_big);
            setText(R.id.tv_syfs, mContext.getString(R.string.dk_chosemerchantfee));
        } else {
            imageViewHead.setImageResource(R.mipmap.deduction_tocash_img_big);
            setText(R.id.tv_syfs, mContext.getString(R.string.dk_withdrawfee));
        }
    }

    @Override
    protected void eventOnClick() {
        // Tapping the order row is the only path into selectCollectionRecordDetail; the progress
        // dialog opened here is closed in either callback.
        getViewById(R.id.ll_jydd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                selectCollectionRecordDetail();
            }
        });
    }

    /**
     * Posts the merchant number from the stored user data with the record's tid as orderNo, and on
     * success builds the data for the detail screen; network errors and header failures only show
     * a toast and stay on this screen.
     */
    private void selectCollectionRecordDetail() {

        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("orderNo", useDetails.getTid());

        showProgressDialog();

        OkHttpClientManager.postAsyn(ApiUtil.collection_record_detail_url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {//成功时
                dismissProgressDialog();
                try {
                    // The header is parsed first so that a failure response, whose body may not
                    // fit RecordDetailInfo, shows the server's errMsg instead of being mapped.
                    JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
                    if (!header.getHeader().getSucceed()) {
                        showToast(header.getHeader().getErrMsg());
                    } else {
                        RecordDetailInfo recordDetailInfo = new Gson().fromJson(response, RecordDetailInfo.class);

                        String payMethod = recordDetailInfo.getBody().getPay_method();
                        // orderInfos maps each label to its value, while keyData records the order
                        // in which labels were added, because a HashMap keeps no order; each row
                        // must add the same key to both.
                        HashMap<String, String> orderInfos = new HashMap<String, String>();
                        List<String> keyData = new ArrayList<String>();

                        orderInfos.put("商户名称", recordDetailInfo.getBody().getMerchant_name());
                        orderInfos.put("商户编号", recordDetailInfo.getBody().getMerchant_no());
                        orderInfos.put("终端编号", recordDetailInfo.getBody().getDevice_sn());

                        // These three rows come first for every pay method.
                        keyData.add("商户名称");
                        keyData.add("商户编号");
                        keyData.add("终端编号");

                        // Pay method "1" adds card rows with the card number masked by CardTools,
                        // "3" and "4" add order rows, and any other value adds none, leaving only
                        // the common rows.
                        if ("1".equals(payMethod)) {//刷卡交易详情
                            orderInfos.put("银行卡号", CardTools.hideCardNumWithStar(recordDetailInfo.getBody().getAccount_no()));
                            orderInfos.put("发卡机构", recordDetailInfo.getBody().getBank_name());
                            orderInfos.put("收单机构", recordDetailInfo.getBody().getAcq_enname());
                            orderInfos.put("交易类型", recordDetailInfo.getBody().getTrans_type_n());
                            orderInfos.put("交易流水号", recordDetailInfo.getBody().getAcq_serial_no());
                            orderInfos.put("批次号", recordDetailInfo.getBody().getAcq_batch_no());
                            orderInfos.put("参考号", recordDetailInfo.getBody().getAcq_reference_no());
                            orderInfos.put("授权号", recordDetailInfo.getBody().getAcq_auth_no());

                            keyData.add("银行卡号");
                            keyData.add("发卡机构");
                            keyData.add("收单机构");
                            keyData.add("交易类型");
                            keyData.add("交易流水号");
                            keyData.add("批次号");
                            keyData.add("参考号");
                            keyData.add("授权号");


                        } else if ("3".equals(payMethod)) {
                            orderInfos.put("确认码", recordDetailInfo.getBody().getNonce_str());
                            orderInfos.put("订单号", recordDetailInfo.getBody().getOrder_no());
                            orderInfos.put("订单状态", recordDetailInfo.getBody().getTrans_status_n());

                            keyData.add("确认码");
                            keyData.add("订单号");
                            keyData.add("订单状态");
                        } else if ("4".equals(payMethod)) {
                            // Reuses the order-number and order-status keys of the "3" branch; the
                            // branches exclude each other, so no key is written twice.
                            orderInfos.put("卡号", CardTools.hideCardNumWithStar(recordDetailInfo.getBody().getAccount_no()));
                            orderInfos.put("订单号", recordDetailInfo.getBody().getOrder_no());
                            orderInfos.put("订单状态", recordDetailInfo.getBody().getTrans_status_n());

                            keyData.add("卡号");
                            keyData.add("订单号");
                            keyData.add("订单状态");
                        }
                        // trans_time is formatted from a long into yyyy-MM-dd HH:mm:ss text, and
                        // the settlement method gets a T prefix, so a value of "1" shows as "T1".
                        orderInfos.put("交易时间", TimeUtil.longToString(recordDetailInfo.getBody().getTrans_time(), "yyyy-MM-dd HH:mm:ss"));
                        orderInfos.put("结算方式", "T" + recordDetailInfo.getBody().getSettlement_method());
                        orderInfos.put("结算状态", recordDetailInfo.getBody().getSettle_status_n());
                        orderInfos.put("收款服务", recordDetailInfo.getBody().getBp_name());

                        keyData.add("交易时间");
                        keyData.add("结算方式");
                        keyData.add("结算状态");
                        keyData.add("收款服务");

                        // This local Bundle hides the activity's bundle field inside the callback,
                        // and only it is passed on; "status" is always sent empty.
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "交易详情");
                        bundle.putString("pay_method", recordDetailInfo.getBody().getPay_method());
                        bundle.putString("settlement_method",recordDetailInfo.getBody().getSettlement_method());
                        bundle.putString("status", "");
                        bundle.putString("money", recordDetailInfo.getBody().getTrans_amount()+"");
                        bundle.putSerializable("datas", orderInfos);
                        // The cast is needed because putSerializable takes a Serializable and the
                        // List interface is not one, while the ArrayList behind it is.
                        bundle.putSerializable("keyDatas", (Serializable) keyData);
                        bundle.putSerializable("sign_img", recordDetailInfo.getBody().getSign_img());
                        bundle.putString("merchant_fee", MathUtil.twoNumber(recordDetailInfo.getBody().getMerchant_fee()));
                        bundle.putString("actual_fee", recordDetailInfo.getBody().getActual_fee() + "");
                        bundle.putString("deduction_fee", recordDetailInfo.getBody().getDeduction_fee() + "");
                        bundle.putString("merchant_price", recordDetailInfo.getBody().getMerchant_price());
                        bundle.putString("deduction_mer_fee", recordDetailInfo.getBody().getDeduction_mer_fee());
                        bundle.putString("mer_actual_fee", recordDetailInfo.getBody().getMer_actual_fee());
                        bundle.putString("acq_merchant_name",recordDetailInfo.getBody().getAcq_merchant_name());
                        bundle.putString("acq_merchant_no",recordDetailInfo.getBody().getAcq_merchant_no());
                        bundle.putString("acq_terminal_no",recordDetailInfo.getBody().getAcq_terminal_no());
                        bundle.putString("ZJX_ORDER_DETAIL_FLAG",recordDetailInfo.getBody().getIsZJX());
                        bundle.putString("ZJX_ORDER_NO_FLAG",recordDetailInfo.getBody().getOrder_no());
                        bundle.putString("zjxOrder_bxType_Key",recordDetailInfo.getBody().getBx_type());

                        goActivity(RecordDetailActivity.class, bundle);
                    }

                } catch (Exception e) {
                    // Any parse or null error on the success path, such as a missing body, lands
                    // here with a generic message and no navigation.
                    showToast(getString(R.string.exception_getdata));
                    e.printStackTrace();
                }
            }
        }, ApiUtil.selectCollectionRecordDetail_url);

    }

}
