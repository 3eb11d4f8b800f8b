/*
 * Lists collection-service products by name. When built with type 1, each row also shows the
 * device number its item carries.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.ContentBean;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

/**
 * 收款服务产品列表；type 1（服务申请）同时显示所查的机具编号
 */
public class CollectServeAdapter extends ABBaseAdapter<ContentBean> {
    private int type;

    public CollectServeAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_collect_serve;
    }

    @Override
    public void convert(ABViewHolder holder, ContentBean model) {
        holder.setText(R.id.tv_bp_name, model.getBp_name());
        // Any type other than 1 hides the device number with GONE, so it takes no space. The text
        // below is still set but stays hidden.
        holder.getView(R.id.tv_scan_code).setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_scan_code, "机具编号：" + model.getLocalScanCode());
    }
}
