/*
 * Shows the arrival records in one ListView, mixing daily total rows with single arrival rows.
 * Each AccountInfo's flag picks the row kind. Flag 1 inflates the date header with the day's
 * total. Any other value gets the record row, whose icon and label depend on the pay method. The
 * adapter owns its list, and addAll, setList and removeAll change it and then redraw.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.AccountInfo;
import com.albeza.albeza_shop.utils.MathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 到账记录
 */
public class DZRecordAdapter extends BaseAdapter {
    /**
     * The list is never null: setList and removeAll clear it in place, and addAll appends to it.
     */
    private List<AccountInfo> list = new ArrayList<>();
    private Context mContext;

    public DZRecordAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        AccountInfo info = list.get(position);
        // Relies on getItemViewType, so a convertView handed in was inflated from the layout this
        // branch needs.
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_title, null);
                // tv_t1 is hidden only when a header view is first inflated; recycled header views
                // already have it hidden.
                convertView.findViewById(R.id.tv_t1).setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.tv_date)).setText(info.getTrans_date());
            ((TextView) convertView.findViewById(R.id.tv_t0)).setText("到账￥" + MathUtil.twoNumber(info.getMoney()));
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record, null);
            }
            // 支付方式 1 刷卡,2支付宝,3微信,4快捷,5银联
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv_head);
            String name;
            // Unknown or null pay methods fall through to the final branch, which sets the default
            // icon and a plain label.
            if ("1".equals(info.getPay_method())) {
                iv.setImageResource(R.drawable.swiping_card);
                name = "刷卡到账";
            } else if ("2".equals(info.getPay_method())) {
                iv.setImageResource(R.drawable.alipay);
                name = "支付宝到账";
            } else if ("3".equals(info.getPay_method())) {
                iv.setImageResource(R.drawable.weixin_big_img);
                name = "微信到账";
            } else if ("4".equals(info.getPay_method())) {
                iv.setImageResource(R.drawable.quick_img);
                name = "快捷到账";
            } else if ("5".equals(info.getPay_method())) {
                iv.setImageResource(R.drawable.yl_big_img);
                name = "银联到账";
            } else {
                iv.setImageResource(R.drawable.default_img);
                name = "到账";
            }
            ((TextView) convertView.findViewById(R.id.tv_item_record_name)).setText(name);
            ((TextView) convertView.findViewById(R.id.tv_item_record_time)).setText(info.getTrans_date());
            ((TextView) convertView.findViewById(R.id.tv_item_record_amount)).setText("￥" + MathUtil.twoNumber(info.getMoney()));
            // The dealsources field of the shared record layout is hidden on every arrival row.
            convertView.findViewById(R.id.tv_item_record_dealsources).setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 1 日期汇总行, 2 到账记录
     */
    @Override
    public int getItemViewType(int position) {
        // The flag is used directly as the view type, so it must fit within getViewTypeCount.
        return list.get(position).getFlag();
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs view types from 0 to count minus one, and a count of 3 covers flags 1 and
        // 2.
        return 3;
    }

    public void addAll(List<AccountInfo> datas) {
        list.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to datas do not change
     * the rows.
     */
    public void setList(List<AccountInfo> datas) {
        list.clear();
        list.addAll(datas);
        notifyDataSetChanged();
    }

    public void removeAll() {
        list.clear();
        notifyDataSetChanged();
    }
}
