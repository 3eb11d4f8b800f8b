/*
 * Lists deduction usage entries. A type of exactly "4" gets the optional merchant fee icon and
 * title. Any other type, null included because TextUtils.equals accepts null, gets the withdrawal
 * fee icon and title. The used balance goes through MathUtil.twoNumber with a leading minus, and
 * the used time is written into tv_rebate_price.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.UseDetails;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

public class UseDetailsAdapter extends ABBaseAdapter<UseDetails> {

    public UseDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_usedetails;
    }

    @Override
    public void convert(ABViewHolder holder, UseDetails model) {
        if (TextUtils.equals("4",model.getType())){
            holder.setImageResource(R.id.iv_rebate_head,R.mipmap.deduct_optionalmerchant_fee);  //图标
            holder.setText(R.id.tv_rebate_name,mContext.getString(R.string.dk_chosemerchantfee));  //标题
        }else{
            holder.setImageResource(R.id.iv_rebate_head,R.mipmap.deduction_tocash_img);
            holder.setText(R.id.tv_rebate_name,mContext.getString(R.string.dk_withdrawfee));  //标题
        }
        // The minus sign is added here as text, so getUsedbalance is expected to be a positive
        // amount.
        holder.setText(R.id.tv_rebate_date, "-"+MathUtil.twoNumber(model.getUsedbalance()));
        holder.setText(R.id.tv_rebate_price, model.getUsedTime());
    }
}
