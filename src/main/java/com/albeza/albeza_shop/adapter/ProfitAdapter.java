/*
 * Binds one profit record per row: its source, its creation time as given and the merchant profit,
 * prefixed with "+" after passing through MathUtil.twoNumber.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.ProfitInfo;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

public class ProfitAdapter extends ABBaseAdapter<ProfitInfo> {
    public ProfitAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_profit;
    }

    @Override
    public void convert(ABViewHolder holder, ProfitInfo model) {
        holder.setText(R.id.tv_sy_nmae, model.getProfit_source());
        holder.setText(R.id.tv_sy_time, model.getCreate_time());
        // The "+" is plain text placed before the formatted value; the stored number is not
        // changed.
        holder.setText(R.id.tv_sy_p, "+" + MathUtil.twoNumber(model.getMerchant_profit()));
    }
}
