/*
 * Lists province, city or district names and colours the row at the selected position apart from
 * the rest.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

import java.util.List;

/**
 * 省市区名称列表，当前项高亮
 */
public class CityScreenAdapter extends ABBaseAdapter<String> {
    public CityScreenAdapter(Context context, List<String> names) {
        super(context);
        setList(names);
    }

    public void setListData(List<String> names) {
        setList(names);
    }

    /**
     * notifyDataSetChanged is needed because convert reads the selection only when rows are bound.
     * Without it the old highlight stays on screen.
     */
    public void setCurrentItem(int position) {
        setSelectItem(position);
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_city_screen;
    }

    @Override
    public void convert(ABViewHolder holder, String model) {
        // The row whose position equals the selected index gets the blue colour, and every other
        // row gets back_color.
        holder.setTextAndColor(R.id.tv_city_name, model,
                holder.getPosition() == getSelectItem() ? R.color.text_color_ff0f4c95 : R.color.back_color);
    }
}
