/*
 * Binds withdrawal records into item_profitout rows. Unlike the income lists the figure shown is
 * the record's amount, not a profit, and it is prefixed with "-" so it reads as money going out.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.MerchantOutProfit;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

/**
 * 提现记录
 */

public class ProfitOutAdapter extends ABBaseAdapter<MerchantOutProfit> {

    public ProfitOutAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_profitout;
    }

    @Override
    public void convert(ABViewHolder holder, MerchantOutProfit model) {
        holder.setText(R.id.tv_sy_nmae, model.getProfit_source());
        holder.setText(R.id.tv_sy_time, model.getCreate_time());
        // The "-" is plain text put before the formatted amount; the stored value itself is not
        // negated.
        holder.setText(R.id.tv_sy_p, "-" + MathUtil.twoNumber(model.getAmount()));
    }
}
