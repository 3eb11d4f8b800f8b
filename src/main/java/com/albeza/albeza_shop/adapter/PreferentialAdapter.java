/*
 * Lists coupon types by name, drawing the row at the base adapter's selected position in one text
 * color and every other row in another.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.AcqMerTypeInfo2;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

public class PreferentialAdapter extends ABBaseAdapter<AcqMerTypeInfo2.BodyBean> {


    public PreferentialAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_typetxt;
    }

    @Override
    public void convert(ABViewHolder holder, AcqMerTypeInfo2.BodyBean model) {
        String sys_name = model.getSys_name();
        // The selection is compared only when a row binds, so the list must be refreshed after the
        // selected item changes for the colors to move.
        if(holder.getPosition() == getSelectItem()){
            holder.setTextAndColor(R.id.tv_type,sys_name,R.color.style_btn_color_nor);
        }else{
            holder.setTextAndColor(R.id.tv_type,sys_name,R.color.left_text_color);
        }
    }
}
