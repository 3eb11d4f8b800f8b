/*
 * Lists onboarding service products by name, with a tick on each one whose isApply is true.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.ServiceInfo;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

/**
 * 进件服务产品列表，选中项打勾
 */
public class IntoSerAdapter extends ABBaseAdapter<ServiceInfo.Body.Res.Content> {
    public IntoSerAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_into_ser;
    }

    @Override
    public void convert(ABViewHolder holder, ServiceInfo.Body.Res.Content model) {
        holder.setText(R.id.tv_ser_name, model.getBp_name());
        // INVISIBLE, unlike GONE, keeps the tick's space, so names stay aligned whether or not a
        // row is ticked.
        holder.getView(R.id.iv_ser_check).setVisibility(model.isApply() ? View.VISIBLE : View.INVISIBLE);
    }
}
