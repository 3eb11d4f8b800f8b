/*
 * Builds a ListView of GiveMoney records in three row kinds, chosen by each record's item type:
 * two detailed layouts for types 0 and 1, and a plain separator row for type 2. Records are first
 * staged in two buffers through addEf_List and addIn_List. setAllList then copies them into the
 * inherited displayed list: the ef records first, then a separator only if the in buffer is
 * non-empty, then the in records. getView inflates and binds each row itself, reusing the holder
 * kept in the tag of a recycled view of the matching kind, and the separator row is disabled so it
 * cannot be selected.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.GiveMoney;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.adapter.ABViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RebateAdapter extends ABBaseAdapter<GiveMoney> {
    /**
     * Staging buffer that setAllList shows first; adding to it does not refresh the list.
     */
    private ArrayList<GiveMoney> ef_list =new ArrayList<>();
    /**
     * Staging buffer that setAllList shows after the separator; adding to it does not refresh the
     * list either.
     */
    private ArrayList<GiveMoney> in_list =new ArrayList<>();
    private LayoutInflater inflater = null;

    public RebateAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public void setList(List<GiveMoney> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }
    public void addEf_List( List<GiveMoney> list) {
        ef_list.addAll(list);
    }
    public void addIn_List( List<GiveMoney> list) {
        in_list.addAll(list);
    }
    /**
     * Empties both buffers and the displayed list without notifying, so the screen keeps showing
     * the old rows until the next setList or setAllList.
     */
    public void clearALL(){
        ef_list.clear();
        in_list.clear();
        list.clear();
    }
    /**
     * Rebuilds the display from the buffers. For example, two ef records and three in records give
     * six rows, with the separator at index 2; with no in records there are only the ef rows and
     * no separator.
     */
    public void setAllList(){
        list.clear();
        list.addAll(ef_list);
        if(in_list.size()>0){
            GiveMoney separator =new GiveMoney();
            // Type 2 selects the separator layout in getView and makes isEnabled return false.
            separator.setItemType(2);
            list.add(separator);
        }
        list.addAll(in_list);
        notifyDataSetChanged();
    }

    /**
     * getView below builds every row itself, so this layout id and the empty convert play no part
     * in the rows it returns.
     */
    @Override
    public int getLayoutId() {
        return  -1;
    }

    @Override
    public void convert(ABViewHolder holder, GiveMoney model) {

    }
    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to lie between 0 and this count minus
        // one, so each record's item type must be 0, 1 or 2.
        return 3;
    }
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }
    @Override
    public boolean isEnabled(int position) {
        return getItem(position).getItemType() != 2;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        Holder0 holder0 =null;
        Holder1 holder1 =null;
        Holder2 holder2 =null;
        GiveMoney giveMoney = getItem(position);
        // ListView hands back a convertView only from a row of the same view type, which keeps the
        // getTag casts below matched to the right holder kind.
        switch (getItemViewType(position)) {
            case 0:
                item = convertView;
                if (item == null) {
                    holder0 = new Holder0();
                    item = inflater.inflate(R.layout.item_tebate_0, null);
                    holder0.iv_rebate_head= (ImageView) item.findViewById(R.id.iv_rebate_head);
                    holder0.tv_rebate_name= (TextView) item.findViewById(R.id.tv_rebate_name);
                    holder0.tv_rebate_price= (TextView) item.findViewById(R.id.tv_rebate_price);
                    holder0.tv_rebate_date= (TextView) item.findViewById(R.id.tv_rebate_date);
                    holder0.tv_rebate_bz= (TextView) item.findViewById(R.id.tv_rebate_bz);

                    item.setTag(holder0);
                } else {
                    holder0 = (Holder0) item.getTag();
                }
                //优惠券活动名称

                if ("1".equals(giveMoney.getCoupon_code())) {
                    holder0.tv_rebate_name.setText("注册送鼓励金");
                    holder0.iv_rebate_head.setImageResource(R.mipmap.icon_zcglj_hold);
                } else if ("2".equals(giveMoney.getCoupon_code()))  {
                    holder0.tv_rebate_name.setText("签到送鼓励金");
                    holder0.iv_rebate_head.setImageResource(R.mipmap.icon_qdglj_hold);
                }else{
                    String name=giveMoney.getCoupon_name();
                    if(TextUtils.isEmpty(name))name="";
                    holder0.tv_rebate_name.setText(name);
                    holder0.iv_rebate_head.setImageResource(R.mipmap.topup);
                }
                //优惠券额度
                holder0.tv_rebate_price.setText(MathUtil.twoNumber(giveMoney.getBalance()));
                //有效期
                String start0 = giveMoney.getStart_time().substring(0,10);
                String   end0= giveMoney.getEnd_time().substring(0,10);
                holder0.tv_rebate_date.setText(start0+"-"+end0);
                //已用  ,剩余

                if (0.0 == giveMoney.getRem()) {
                    holder0.tv_rebate_bz.setVisibility(View.INVISIBLE);
                } else {
                    String remark="已用"+MathUtil.twoNumber(giveMoney.getRem())+",剩余"+MathUtil.twoNumber(giveMoney.getBalance());
                    holder0.tv_rebate_bz.setText(remark);
                    holder0.tv_rebate_bz.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                item = convertView;
                if (item == null) {
                    holder1 = new Holder1();
                    item = inflater.inflate(R.layout.item_tebate_1, null);
                    holder1.iv_rebate_head= (ImageView) item.findViewById(R.id.iv_rebate_head);
                    holder1.tv_rebate_name= (TextView) item.findViewById(R.id.tv_rebate_name);
                    holder1.tv_rebate_price= (TextView) item.findViewById(R.id.tv_rebate_price);
                    holder1.tv_rebate_date= (TextView) item.findViewById(R.id.tv_rebate_date);
                    holder1.tv_rebate_bz= (TextView) item.findViewById(R.id.tv_rebate_bz);

                    item.setTag(holder1);
                } else {
                    holder1 = (Holder1) item.getTag();
                }
                //优惠券活动名称

                if ("1".equals(giveMoney.getCoupon_code())) {
                    holder1.tv_rebate_name.setText("注册鼓励金");
                    holder1.iv_rebate_head.setImageResource(R.mipmap.icon_zzglj_bg);
                } else if ("2".equals(giveMoney.getCoupon_code()))  {
                    holder1.tv_rebate_name.setText("签到送鼓励金");
                    holder1.iv_rebate_head.setImageResource(R.mipmap.icon_qdglj_bg);
                }else{
                    String name=giveMoney.getCoupon_name();
                    if(TextUtils.isEmpty(name))name="";
                    holder1.tv_rebate_name.setText(name);
                    holder1.iv_rebate_head.setImageResource(R.mipmap.topupgray);
                }
                //优惠券额度面值
                holder1.tv_rebate_price.setText(MathUtil.twoNumber(giveMoney.getFace_value()));
                //有效期
                String start1 = giveMoney.getStart_time().substring(0,10);
                String   end1= giveMoney.getEnd_time().substring(0,10);
                holder1.tv_rebate_date.setText(start1+"-"+end1);
                //已用  ,剩余

                if (0.0 == giveMoney.getRem()) {
                    holder1.tv_rebate_bz.setVisibility(View.INVISIBLE);
                } else {
                    String remark="已用"+MathUtil.twoNumber(giveMoney.getRem())+",剩余"+MathUtil.twoNumber(giveMoney.getBalance());
                    holder1.tv_rebate_bz.setText(remark);
                    holder1.tv_rebate_bz.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                item = convertView;
                // The separator layout binds no data; the holder is stored only so that the tag of
                // a recycled separator view holds a Holder2.
                if (item == null) {
                    holder2 = new Holder2();
                    item = inflater.inflate(R.layout.item_tebate_2, null);
                    item.setTag(holder2);
                } else {
                    holder2 = (Holder2) item.getTag();
                }

                break;

            default:
                break;
        }
        return item;
    }

    /**
     * Caches the views of a type 0 row so that a recycled view skips findViewById.
     */
    public static class Holder0 {
        public ImageView iv_rebate_head;
        public TextView tv_rebate_name;
        public TextView tv_rebate_price;
        public TextView tv_rebate_date;
        public TextView tv_rebate_bz;

    }

    public static class Holder1 {
        public ImageView iv_rebate_head;
        public TextView tv_rebate_name;
        public TextView tv_rebate_price;
        public TextView tv_rebate_date;
        public TextView tv_rebate_bz;
    }

    /**
     * Holds nothing, because the separator row has no fields to bind.
     */
    public static class Holder2 {

    }


}
