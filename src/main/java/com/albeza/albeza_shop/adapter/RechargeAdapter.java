/*
 * Lists Recharge offers, each row showing a name, an amount, the validity in days and a points
 * hint, plus a buy button that is either disabled when the offer is sold out or starts a server
 * check. A buy tap posts the merchant number and the offer id to the coupon-count endpoint. A
 * successful reply opens a RechargeBuyDialog for that offer. The progress dialog shown before the
 * request is dismissed in both the error and the response callbacks.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.dialog.RechargeBuyDialog;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.Recharge;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

public class RechargeAdapter extends ABBaseAdapter<Recharge> {
    public RechargeAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_recharge;
    }

    @Override
    public void convert(ABViewHolder holder, final Recharge model) {
        holder.setText(R.id.tv_coupon_name,model.getCoupon_name());
        holder.setText(R.id.tv_coupon_amount,""+ MathUtil.twoNumber(model.getCoupon_amount()));
        holder.setText(R.id.tv_effective_days,"有效期:"+model.getEffective_days()+"天");
        // Both fields must be numeric strings, or parseInt throws NumberFormatException while the
        // row is being bound.
        int count = Integer.parseInt(model.getCount_recharge())+Integer.parseInt(model.getGift_recharge());
        // Divides the points by 100 to get the amount; for example, 150 plus 50 gives 200 points,
        // and 2.0 is passed to MathUtil.twoNumber.
        holder.setText(R.id.tv_alert,"得"+count+"分可抵"+MathUtil.twoNumber(count/100f)+"元交易手续费");
        final TextView tv_buy = (TextView) holder.getView(R.id.tv_buy);
        final LinearLayout layout_main = (LinearLayout) holder.getView(R.id.layout_main);
        final ImageView iv_tag = (ImageView) holder.getView(R.id.iv_tag);

        // Each branch sets the background, the tag visibility and the enabled state, because a
        // recycled row may come from the other branch.
        if("0".equals(model.getCoupon_sellout())){ //0是售罄
            tv_buy.setBackgroundResource(R.drawable.btn_recharge_buy_bg1);
            layout_main.setBackgroundResource(R.mipmap.icon_jifenuquan_bg1);
            iv_tag.setVisibility(View.VISIBLE);
            // A disabled view does not run a click listener when touched, so a listener left from
            // an earlier binding of this row has no effect.
            tv_buy.setEnabled(false);
        }else{
            tv_buy.setBackgroundResource(R.drawable.btn_recharge_buy_bg);
            layout_main.setBackgroundResource(R.mipmap.icon_jifenuquan_bg);
            iv_tag.setVisibility(View.INVISIBLE);
            tv_buy.setEnabled(true);
            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured model is this row's own record, so each row's button checks its
                    // own offer.
                    getRechargeCount(model);
                }
            });
        }
    }
    /**
     * mContext must be a BaseActivity or the casts throw. The dialog opens only when the header
     * reports success. An error only dismisses the progress dialog, and a parse failure shows a
     * toast.
     */
    private void getRechargeCount(final Recharge recharge){
        ((BaseActivity)mContext).showProgressDialog();
        // Adds the merchant number from the stored user data and the offer id, as a string, to the
        // shared base parameters.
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
                try {
                    Gson gson = new Gson();
                    JsonHeader jsonHeader= gson.fromJson(response, JsonHeader.class);
                    // A reply whose header reports failure shows the server's error message
                    // instead of opening the dialog.
                    if (!jsonHeader.getHeader().getSucceed()){
                        ((BaseActivity)mContext).showToast(jsonHeader.getHeader().getErrMsg());
                    }else{
                        RechargeBuyDialog rechargeBuyDialog = new RechargeBuyDialog(mContext,recharge);
                        rechargeBuyDialog.show();
                    }
                } catch (Exception e) {
                    ((BaseActivity)mContext).showToast(mContext.getString(R.string.exception_getdata));
                }
            }
        });
    }
}
