/*
 * Shows one tile per requested photo. Each item first gets an example image picked by its item id,
 * and once the item has a file path that example is covered by a bitmap built from the file at 140
 * by 140.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.PhotoInfo;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.albeza.shop_library.utils.Bimp;

/**
 * 提供照片适配器
 */

public class PhotoAdapter extends ABBaseAdapter<PhotoInfo.Body> {
    public PhotoAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_upload_photos_gv;
    }

    @Override
    public void convert(ABViewHolder holder, PhotoInfo.Body model) {
        //根据 item_id 设置示列图片
        int example_photo = 0;
        // Ids 8 to 14 and 16 each have an example drawable; any other id, 15 included, leaves the
        // resource id at 0, which is still passed to setImageResource below.
        switch (model.getItem_id()) {
            case  8:
                example_photo = R.drawable.scsfz;
                break;
            case  9:
                example_photo = R.drawable.sfzzm;
                break;
            case  10:
                example_photo = R.drawable.sfzfm;
                break;
            case  11:
                example_photo = R.drawable.yhkzm;
                break;
            case  12:
                example_photo = R.drawable.yyzz;
                break;
            case  13:
                example_photo = R.drawable.mtz;
                break;
            case  14:
                example_photo = R.drawable.dnz;
                break;
            case  16:
                example_photo = R.drawable.icon_auth_shoushi0;
                break;
            default:
                break;
        }
        holder.setImageResource(R.id.iv_demand, example_photo);
        // Runs after the example is set, so a chosen file's bitmap is placed over it; with a null
        // path the tile keeps the example.
        if (model.getFilaPath() != null) {
            holder.setBitmap(R.id.iv_demand, Bimp.compressBitmap(model.getFilaPath(), 140, 140));
        }

    }
}
