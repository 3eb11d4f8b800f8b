/*
 * Binds MerchantProfit records into item_profitin rows: source, creation time as given, and "+"
 * followed by the merchant profit passed through MathUtil.twoNumber.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.MerchantProfit;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

/**
 * 分润入帐
 */

public class ProfitInAdapter extends ABBaseAdapter<MerchantProfit> {
    public ProfitInAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_profitin;
    }

    @Override
    public void convert(ABViewHolder holder, MerchantProfit model) {
        holder.setText(R.id.tv_sy_nmae, model.getProfit_source());
        holder.setText(R.id.tv_sy_time, model.getCreate_time());
        // The sign is text only, so the row reads "+" even for whatever value twoNumber returns.
        holder.setText(R.id.tv_sy_p, "+" + MathUtil.twoNumber(model.getMerchant_profit()));
    }
}
