/*
 * Fills a grid of merchant type names from AcqMerTypeInfo2.BodyBean. The cell whose position
 * equals getSelectItem() gets a repeating marquee, focus and the selected background. Every other
 * cell is cut off with an ellipsis and gets the default background. Both branches reset the same
 * set of properties, so a recycled cell never keeps the selected look.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.AcqMerTypeInfo2;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

public class TypeGirdAdapter extends ABBaseAdapter<AcqMerTypeInfo2.BodyBean> {

	public TypeGirdAdapter(Context context) {
		super(context);
	}

	@Override
	public int getLayoutId() {

		return R.layout.item_gv_type;
	}

	@Override
	public void convert(ABViewHolder holder, AcqMerTypeInfo2.BodyBean model) {

		String sysName = model.getSys_name();

		TextView channelName = (TextView) holder.getView(R.id.tv_gv_item);
		channelName.setText(sysName);

		if (holder.getPosition() == getSelectItem()) {   //判断当前item是否是被选中的

			//设置字体滚动效果
			channelName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			channelName.setMarqueeRepeatLimit(-1); // 设置字体重复滚动
			channelName.setFocusable(true);
			// A TextView marquee only runs while the view is selected, so this call is what starts
			// the scrolling.
			channelName.setSelected(true);
			channelName.setFocusableInTouchMode(true);

			channelName.setBackgroundResource(R.drawable.selecttypetext_bg);   //设置文字背景

		} else {
			channelName.setEllipsize(TextUtils.TruncateAt.END);   //重置文字格式
			channelName.setMarqueeRepeatLimit(3); // 设置字体重复滚动
			channelName.setFocusable(false);
			channelName.setSelected(false);
			channelName.setFocusableInTouchMode(false);

			channelName.setBackgroundResource(R.drawable.unselecttypetext_bg);  //设置为默认文字背景
		}
	}
}
