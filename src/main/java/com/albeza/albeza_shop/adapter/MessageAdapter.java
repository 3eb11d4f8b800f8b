/*
 * Binds each message to a row: title, an optional image, HTML content in a CommonWebView and a
 * formatted time. The image and content views are shown or hidden on every bind, so a row never
 * keeps the visibility set for an earlier message.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.MerMessage;
import com.albeza.albeza_shop.utils.TimeUtil;
import com.albeza.albeza_shop.view.CommonWebView;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;
import com.albeza.shop_library.utils.ImageLoaderUtils;

public class MessageAdapter extends ABBaseAdapter<MerMessage.Content> {
    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.message_item;
    }

    @Override
    public void convert(ABViewHolder holder, MerMessage.Content model) {
        holder.setText(R.id.message_key, model.getTitle());

        ImageView iv = (ImageView) holder.getView(R.id.iv_img);
        // TextUtils.isEmpty is true for both null and "", so either one hides the image view.
        if (TextUtils.isEmpty(model.getMessage_img())) {
            iv.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadBitmap(model.getMessage_img(), iv);
        }
        CommonWebView tv_content = (CommonWebView) holder.getView(R.id.tv_content);
        if (!TextUtils.isEmpty(model.getContent())) {//判断是否有内容显示
            // The content string is rendered as an HTML page with no base URL, read as UTF-8.
            tv_content.setVisibility(View.VISIBLE);
            //加载数据
            tv_content.loadDataWithBaseURL(null, model.getContent(), "text/html", "utf-8", null);
        } else {
            tv_content.setVisibility(View.GONE);
        }
        // An issued time of 0 counts as unset, so the creation time is shown instead; both use the
        // same date and minute pattern.
        if (model.getIssued_time() == 0) {
            holder.setText(R.id.tv_time, TimeUtil.longToString(model.getCreate_time(),"yyyy-MM-dd HH:mm"));
        } else {
            holder.setText(R.id.tv_time, TimeUtil.longToString(model.getIssued_time(),"yyyy-MM-dd HH:mm"));
        }


    }
}
