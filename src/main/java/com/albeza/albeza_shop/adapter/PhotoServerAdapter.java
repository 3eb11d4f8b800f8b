/*
 * Fills each cell of a document-photo grid with the sample picture or the photo the user picked.
 * It also adds a status label decided by the item's status and the adapter's type.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.ServerPhotoInfo;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.albeza.shop_library.utils.Bimp;

/**
 * 资料照片格子：示例图或已选照片；状态 "2" 为待上传/待修改
 */
public class PhotoServerAdapter extends ABBaseAdapter<ServerPhotoInfo.BodyBean.ItemPhotoBean> {
    private String type;

    public PhotoServerAdapter(Context context, String type) {
        super(context);
        this.type = type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_photo_server;
    }

    @Override
    public void convert(ABViewHolder holder, ServerPhotoInfo.BodyBean.ItemPhotoBean model) {
        // The sample image is set first and replaced below when a file path exists, so a cell with
        // no chosen photo shows the sample.
        holder.setImageResource(R.id.iv_demand, model.getExample_photo());
        if (!TextUtils.isEmpty(model.getFilaPath())) {
            holder.setBitmap(R.id.iv_demand, Bimp.compressBitmap(model.getFilaPath(), 140, 140));
        }
        holder.setText(R.id.tv_item_name, model.getItem_name());
        // Any status other than "2" reads as reviewed. For "2", a chosen file reads as selected;
        // without one, type "fail" asks the user to modify and any other type asks for an upload.
        // For example, status "2" with no path and type "fail" gives the red modify label.
        if (!"2".equals(model.getStatus())) {
            holder.setTextAndColor(R.id.tv_item_status, "已审核", R.color.back_color);
        } else if (!TextUtils.isEmpty(model.getFilaPath())) {
            holder.setTextAndColor(R.id.tv_item_status, "已选择", R.color.text_color_ff0f4c95);
        } else {
            holder.setTextAndColor(R.id.tv_item_status, "fail".equals(type) ? "请修改" : "请上传", R.color.red);
        }
    }
}
