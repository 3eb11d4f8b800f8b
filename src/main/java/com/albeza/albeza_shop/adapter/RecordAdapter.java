/*
 * Backs a ListView of transaction records that mixes two row kinds, chosen by each RecordInfo's
 * flag: 1 gives a day header with the date and T0/T1 totals, and 2 gives a single transaction row.
 * getView inflates the matching layout once per recycled view and stores a holder in its tag, then
 * fills the holder from the item at that position. The adapter owns its list, and every mutator
 * calls notifyDataSetChanged so the list view redraws. Edits made through getDatas skip that
 * notification, so the caller must refresh the view itself.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.RecordInfo;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录
 */
public class RecordAdapter extends BaseAdapter {

    /**
     * Created empty in the constructor and never reassigned, so getDatas always hands out this
     * same instance.
     */
    private List<RecordInfo> list;

    private Context mContext;

    public RecordAdapter(Context mContext) {
        this.mContext = mContext;
        this.list = new ArrayList<>();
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
        ViewHold viewHold = null;
        ViewHoldTitle viewHoldTitle = null;
        // A fresh row is inflated with a null parent, and its holder is kept in the view tag so
        // later rebinds skip findViewById.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 1:
                    viewHoldTitle = new ViewHoldTitle();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_title, null);
                    viewHoldTitle.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    viewHoldTitle.tv_t0 = (TextView) convertView.findViewById(R.id.tv_t0);
                    viewHoldTitle.tv_t1 = (TextView) convertView.findViewById(R.id.tv_t1);
                    convertView.setTag(viewHoldTitle);
                    break;
                case 2:
                    viewHold = new ViewHold();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record, null);
                    viewHold.iv = (ImageView) convertView.findViewById(R.id.iv_head);
                    viewHold.tv_name = (TextView) convertView.findViewById(R.id.tv_item_record_name);
                    viewHold.tv_date = (TextView) convertView.findViewById(R.id.tv_item_record_time);
                    viewHold.tv_money = (TextView) convertView.findViewById(R.id.tv_item_record_amount);
                    viewHold.tv_remark = (TextView) convertView.findViewById(R.id.tv_item_record_dealsources);
                    viewHold.iv_insurance_flag = (ImageView) convertView.findViewById(R.id.iv_insurance_flag);
                    convertView.setTag(viewHold);
                    break;
            }
        } else {
            // A recycled view is only handed back for the same view type, so the tag cast matches
            // the holder built for that type.
            switch (getItemViewType(position)) {
                case 1:
                    viewHoldTitle = (ViewHoldTitle) convertView.getTag();
                    break;
                case 2:
                    viewHold = (ViewHold) convertView.getTag();
                    break;
            }
        }
        switch (getItemViewType(position)) {
            case 1:
                viewHoldTitle.tv_date.setText(list.get(position).getTrans_date());
                // A T1 total of zero hides the T1 label; for example "0.00" parses to 0.0 and the
                // label is hidden. A null or non-numeric value throws here.
                if (Double.parseDouble(list.get(position).getT1Money()) == 0.0) {
                    viewHoldTitle.tv_t1.setVisibility(View.GONE);
                } else {
                    // Visibility is set on both branches because a recycled header may still be
                    // hidden from an earlier date.
                    viewHoldTitle.tv_t1.setVisibility(View.VISIBLE);
                }
                viewHoldTitle.tv_t1.setText("T1收款￥" + MathUtil.twoNumber(list.get(position).getT1Money()));
                viewHoldTitle.tv_t0.setText("T0收款￥" + MathUtil.twoNumber(list.get(position).getT0Money()));
                break;
            case 2:
                // 支付方式 1 刷卡,2支付宝,3微信,4快捷,5银联
                if ("1".equals(list.get(position).getPay_method())) {
                    viewHold.iv.setImageResource(R.drawable.swiping_card);
                } else if ("3".equals(list.get(position).getPay_method())) {
                    viewHold.iv.setImageResource(R.drawable.weixin_big_img);
                } else if ("4".equals(list.get(position).getPay_method())) {
                    viewHold.iv.setImageResource(R.drawable.quick_img);
                } else if ("2".equals(list.get(position).getPay_method())) {
                    viewHold.iv.setImageResource(R.drawable.alipay);
                } else if ("5".equals(list.get(position).getPay_method())) {
                    viewHold.iv.setImageResource(R.drawable.yl_big_img);
                } else {
                    viewHold.iv.setImageResource(R.drawable.default_img);
                }
                //settlement_method  结算方式（0:T0 1:T1）
                viewHold.tv_name.setText(getMethod(list.get(position).getSettlement_method(), list.get(position).getSettle_status_n()));
                // trans_time must be a numeric string, because Long.parseLong throws on anything
                // else. The value is then formatted as date and minutes.
                viewHold.tv_date.setText(TimeUtil.longToString(Long.parseLong(list.get(position).getTrans_time()), "yyyy-MM-dd HH:mm"));
                viewHold.tv_money.setText("￥" + MathUtil.twoNumber(list.get(position).getTrans_amount()));
                // A null or empty remark hides the line. Both branches set visibility so a reused
                // row never shows a stale remark.
                if (!TextUtils.isEmpty(list.get(position).getRemark())) {
                    viewHold.tv_remark.setVisibility(View.VISIBLE);
                    viewHold.tv_remark.setText(list.get(position).getRemark());
                } else {
                    viewHold.tv_remark.setVisibility(View.GONE);
                }
                //保险标志位
                if ("1".equals(list.get(position).getIsZJX())) {
                    viewHold.iv_insurance_flag.setVisibility(View.VISIBLE);
                } else {
                    viewHold.iv_insurance_flag.setVisibility(View.GONE);
                }
                break;
        }

        return convertView;
    }

    /**
     * 根据数据源的position返回需要显示的的layout的type 【1】title  【2】item
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {

        // The flag is used directly as the view type. Android requires view types to lie in 0 to
        // getViewTypeCount() - 1, so flags must stay within 0..2.
        return list.get(position).getFlag();
    }

    /**
     * 返回所有的layout的数量
     *
     * @return
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    public void add(RecordInfo data) {
        list.add(data);
        notifyDataSetChanged();
    }

    public void addAll(List<RecordInfo> datas) {
        list.addAll(datas);
        notifyDataSetChanged();
    }

    public List<RecordInfo> getDatas() {
        return list;
    }

    /**
     * The position must be an existing index, or List.remove throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Copies the caller's items into the owned list instead of keeping the caller's list.
     */
    public void setList(List<RecordInfo> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void removeAll() {
        list.clear();
        notifyDataSetChanged();
    }

    class ViewHold {
        private ImageView iv;
        private TextView tv_name;
        private TextView tv_date;
        private TextView tv_money;
        private TextView tv_remark;
        private ImageView iv_insurance_flag;      //保险标志位
    }

    class ViewHoldTitle {
        private TextView tv_date;
        private TextView tv_t1;
        private TextView tv_t0;
    }

    /**
     * For example, ("0", "已结算") gives "T0-已结算". Any other settlementMethod gives settleStatus alone,
     * and a null settleStatus appends "null".
     */
    private String getMethod(String settlementMethod, String settleStatus) {
        String result = "";
        if ("0".equals(settlementMethod))
            result += "T0-";
        else if ("1".equals(settlementMethod))
            result += "T1-";
        result += settleStatus;
        return result;
    }

}
