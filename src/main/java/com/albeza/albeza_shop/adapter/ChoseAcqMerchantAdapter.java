/*
 * Lists acquiring merchants to choose from, colouring the selected row's name and showing each
 * merchant's remaining daily quota and service fee.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.AcqMerTypeInfo;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

/**
 * 号码牌（收单商户）列表，选中的一行高亮
 */
public class ChoseAcqMerchantAdapter extends ABBaseAdapter<AcqMerTypeInfo.BodyEntity.DataEntity> {
    public ChoseAcqMerchantAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_chose_acq_merchant;
    }

    @Override
    public void convert(ABViewHolder holder, AcqMerTypeInfo.BodyEntity.DataEntity model) {
        // Compares this row's position with the base adapter's selected index; the selected name
        // gets the title-bar colour.
        int color = holder.getPosition() == getSelectItem() ? R.color.titlebar_bg_color : R.color.text_color_1C1C1C;
        holder.setTextAndColor(R.id.tv_name, model.getAcqMerchantName(), color);
        // 随机商户没有额度和服务费
        if ("0".equals(model.getAcqMerchantNo())) {
            holder.setText(R.id.tv_quota, "");
            holder.setText(R.id.tv_price, "");
        } else {
            holder.setText(R.id.tv_quota, "今日剩余额度:" + MathUtil.twoNumber(model.getDayQuota()) + "元");
            holder.setText(R.id.tv_price, "服务费:" + MathUtil.twoNumber(model.getPrice()) + "元");
        }
    }
}
