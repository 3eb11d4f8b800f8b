/*
 * Lists Recharge offers with the item_recharge2 layout, showing a name, an amount, the validity in
 * days and the offer's explanation text, plus a buy button that is disabled when the sold-out flag
 * is "0". A tap that ClickUtils allows posts the merchant number and the offer id to the
 * coupon-count endpoint. A reply whose header reports success opens a RechargeBuyDialog2 for that
 * offer. Both callbacks dismiss the progress dialog opened before the request.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.dialog.RechargeBuyDialog2;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.Recharge;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.ClickUtils;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

public class RechargeAdapter2 extends ABBaseAdapter<Recharge> {
    public RechargeAdapter2(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_recharge2;
    }

    @Override
    public void convert(ABViewHolder holder, final Recharge model) {
        holder.setText(R.id.tv_coupon_name,model.getCoupon_name());
        holder.setText(R.id.tv_coupon_amount,""+ MathUtil.twoNumber(model.getCoupon_amount()));
        holder.setText(R.id.tv_effective_days,"有效期:"+model.getEffective_days()+"天");
        // Shows the explanation text exactly as the server sent it; no points hint is computed.
        holder.setText(R.id.tv_alert,model.getCoupon_explain());
        final TextView tv_buy = (TextView) holder.getView(R.id.tv_buy);

        final LinearLayout layout_main = (LinearLayout) holder.getView(R.id.layout_main);
        final ImageView iv_tag = (ImageView) holder.getView(R.id.iv_tag);

        // Both branches set every attribute that changes, because a recycled row may have been
        // bound by the other branch.
        if("0".equals(model.getCoupon_sellout())){ //0是售罄
            tv_buy.setBackgroundResource(R.drawable.btn_recharge_buy_bg1);
            layout_main.setBackgroundResource(R.mipmap.icon_jifenuquan_bg1);
            iv_tag.setVisibility(View.VISIBLE);
            tv_buy.setEnabled(false);
        }else{
            tv_buy.setBackgroundResource(R.drawable.btn_recharge_buy_bg);
            // The available branch uses a drawable background, while the sold-out branch uses a
            // mipmap one.
            layout_main.setBackgroundResource(R.drawable.ticket_bounty);
            iv_tag.setVisibility(View.INVISIBLE);
            tv_buy.setEnabled(true);
            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check request is sent only when ClickUtils.isClickAllowed() returns true.
                    if (ClickUtils.isClickAllowed()) {
                        getRechargeCount(model);
                    }
                }
            });
        }
    }
    /**
     * mContext has to be a BaseActivity, because every progress, dismiss and toast call casts it.
     */
    private void getRechargeCount(final Recharge recharge){
        ((BaseActivity)mContext).showProgressDialog();
        // The request carries the shared base map plus the merchant number from the stored user
        // data and the offer id as a string.
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("activityEntityId",recharge.getId()+"");
        OkHttpClientManager.postAsyn(ApiUtil.get_checkCouponNum, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ((BaseActivity)mContext).dismissProgressDialog();
            }
            @Override
            public void onResponse(String response) {
                ((BaseActivity)mContext).dismissProgressDialog();
                // Exceptions from parsing the reply or reading its header are caught below, and
                // nothing further is shown.
                try {
                    Gson gson = new Gson();
                    JsonHeader jsonHeader= gson.fromJson(response, JsonHeader.class);
                    // On a failure header, the server's message is shown as a toast and no dialog
                    // opens.
                    if (!jsonHeader.getHeader().getSucceed()){
                        ((BaseActivity)mContext).showToast(jsonHeader.getHeader().getErrMsg());
                    }else{
                        RechargeBuyDialog2 rechargeBuyDialog = new RechargeBuyDialog2(mContext,recharge);
                        rechargeBuyDialog.show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
