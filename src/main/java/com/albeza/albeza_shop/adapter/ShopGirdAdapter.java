package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.ShopInfo;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

/**
 * Binds a ShopInfo to each cell of the item_shop_girdview grid through the convert hook overridden
 * from ABBaseAdapter. The cell shows the icon resource and the name in white. The "new" badge is
 * shown only when isShowNew is true, and is explicitly hidden otherwise so reused cells don't keep
 * it.
 */
public class ShopGirdAdapter extends ABBaseAdapter<ShopInfo> {

	public ShopGirdAdapter(Context context) {
		super(context);
	}

	@Override
	public int getLayoutId() {

		return R.layout.item_shop_girdview;
	}

	@Override
	public void convert(ABViewHolder holder,ShopInfo model) {
		holder.setImageResource(R.id.iv_icon,model.getImg());
		holder.setTextAndColor(R.id.tv_name,model.getName(),R.color.white);
		if (model.isShowNew())
			holder.getView(R.id.iv_new).setVisibility(View.VISIBLE);
		else
			holder.getView(R.id.iv_new).setVisibility(View.GONE);
	}
}
