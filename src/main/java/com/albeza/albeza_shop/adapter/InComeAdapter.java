/*
 * Feeds an expandable list of income records grouped under string keys, which are shown as group
 * titles. groupList fixes which groups appear and in what order, and data maps each key to its
 * records. Both must be filled, since every key in groupList needs an entry in data before the
 * list draws. Group rows show the key and an arrow that follows the expanded state. Child rows
 * pick their labels from isProfit and their status badge from shareStatus, and every mutator ends
 * with notifyDataSetChanged.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.SuperProfitInfo;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InComeAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Maps a group key to its records; the lists are held by reference from the maps passed to
     * setData and addData, not copied.
     */
    private Map<String, List<SuperProfitInfo>> data;
    /**
     * Not separate data: getChildView points it at the list of the group being drawn, so it is one
     * of the lists inside data.
     */
    private List<SuperProfitInfo> childList;
    /**
     * Display order of groups; the positions the list passes in index into it.
     */
    private List<String> groupList;
    private LayoutInflater inflater;

    public InComeAdapter(Context c) {
        mContext = c;
        data = new HashMap<>();
        childList = new ArrayList<>();
        groupList = new ArrayList<>();
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws NullPointerException if the key at this position has no entry in data, for
        // example after addGroup without a matching addData.
        return data.get(groupList.get(groupPosition)).size();
    }


    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        GroupHolder groupholder;
        // A recycled row already carries its holder in the tag, so findViewById runs only once per
        // inflated view.
        if (convertView != null) {
            groupholder = (GroupHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_income_title, null);
            groupholder = new GroupHolder();
            groupholder.dateTv = (TextView) convertView.findViewById(R.id.tv_date);
            groupholder.icon = (TextView) convertView.findViewById(R.id.tv_arrow);
            convertView.setTag(groupholder);
        }

        groupholder.dateTv.setText(groupList.get(groupPosition));
        // Both branches set the arrow because a recycled view may still show the drawable of
        // another group's state.
        if (isExpanded) {
            groupholder.icon.setBackgroundResource(R.drawable.dropdown);
        } else {
            groupholder.icon.setBackgroundResource(R.drawable.pullarrow);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        ChildHolder childHolder;
        if (convertView != null) {
            childHolder = (ChildHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_income_new, null);
            // Inflating with a null parent drops the layout params of the XML root, so the row
            // gets MATCH_PARENT width and a fixed 180-pixel height here.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 180);
            convertView.setLayoutParams(lp);
            childHolder = new ChildHolder();
            childHolder.addTv = (TextView) convertView.findViewById(R.id.tv_profit);
            childHolder.amountTv = (TextView) convertView.findViewById(R.id.tv_amount);
            childHolder.dateTv = (TextView) convertView.findViewById(R.id.tv_date);
            childHolder.phoneTv = (TextView) convertView.findViewById(R.id.tv_phone);
            childHolder.stateTv = (TextView) convertView.findViewById(R.id.tv_state);
            childHolder.amountTitle = (TextView) convertView.findViewById(R.id.tv_amount_title);
            childHolder.profitTitle = (TextView) convertView.findViewById(R.id.tv_profit_title);
            convertView.setTag(childHolder);
        }

        // Repoints the shared childList field at this group's records before the row is read.
        childList = data.get(groupList.get(groupPosition));
        //0未入账 1已入账 2 入账失败
        String shareStatus = childList.get(childPosition).getShareStatus();
        //0非交易分润 1交易分润
        String isProfit = childList.get(childPosition).getIsProfit();

        // Only the exact string "0" takes this branch; "1", any other value or null falls to the
        // transaction layout, which shows the transaction amount next to the profit.
        if ("0".equals(isProfit)) {
            childHolder.amountTitle.setText("邀请好友奖励");
            childHolder.profitTitle.setText("金额：");
            childHolder.amountTv.setText("");
            childHolder.addTv.setText("￥" + MathUtil.twoNumber(childList.get(childPosition).getProfit()));
        } else {
            childHolder.amountTitle.setText("交易金额");
            childHolder.profitTitle.setText("收益");
            childHolder.amountTv.setText("￥" + MathUtil.twoNumber(childList.get(childPosition).getTransAmount()));
            childHolder.addTv.setText("￥" + MathUtil.twoNumber(childList.get(childPosition).getProfit()));
        }

        // Runs after the isProfit block so it can override its labels; a shareStatus other than
        // "0", "1" or "2", null included, leaves stateTv as the previous binding of this view left
        // it.
        if ("0".equals(shareStatus)) {
            childHolder.stateTv.setText("未入账");
            childHolder.stateTv.setTextColor(mContext.getResources().getColor(R.color.white));
            childHolder.stateTv.setBackgroundColor(mContext.getResources().getColor(R.color.green_2));
        } else if ("1".equals(shareStatus)) {
            // Example: isProfit "0" with shareStatus "1" replaces the "金额：" title set above with
            // "已入账：" and blanks the status text, while a transaction row with status "1" gets the
            // green badge instead.
            if ("0".equals(isProfit)) {
                childHolder.profitTitle.setText("已入账：");
                childHolder.stateTv.setText("");
            } else {
                childHolder.stateTv.setText("入账");
                childHolder.stateTv.setTextColor(mContext.getResources().getColor(R.color.white));
                childHolder.stateTv.setBackgroundColor(mContext.getResources().getColor(R.color.green_2));
            }
        } else if ("2".equals(shareStatus)) {
            childHolder.stateTv.setText("入账失败");
            childHolder.stateTv.setTextColor(mContext.getResources().getColor(R.color.black));
            childHolder.stateTv.setBackgroundColor(mContext.getResources().getColor(R.color.huise));
        }
        childHolder.phoneTv.setText(Util.getHideText(childList.get(childPosition).getMobile()));
        childHolder.dateTv.setText(childList.get(childPosition).getDateStr());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void addData(Map<String, List<SuperProfitInfo>> data) {
        // putAll replaces the list of a key already present instead of appending to it, and adds
        // no groups, so new keys also need addGroup or addAllGroup to appear.
        this.data.putAll(data);
        notifyDataSetChanged();
    }

    public void setData(Map<String, List<SuperProfitInfo>> data) {
        this.data.clear();
        this.data.putAll(data);
        notifyDataSetChanged();
    }

    public void setGroupList(List<String> groupList) {
        // The argument's elements are copied into the adapter's own list, so later changes to the
        // caller's list do not show up.
        this.groupList.clear();
        this.groupList.addAll(groupList);
        notifyDataSetChanged();
    }

    public void addAllGroup(List<String> groupList) {
        // Duplicates are not filtered: a key added twice appears as two groups sharing one record
        // list.
        this.groupList.addAll(groupList);
        notifyDataSetChanged();
    }

    public void addGroup(String group) {
        groupList.add(group);
        notifyDataSetChanged();
    }

    public void removeAll() {
        groupList.clear();
        // childList still points at the list drawn last, which is also a value in data, so this
        // empties that list object for every holder of it.
        childList.clear();
        data.clear();
        notifyDataSetChanged();
    }

    class GroupHolder {
        TextView dateTv;
        TextView icon;//展开图标
    }

    /**
     * Views of a child row, kept in the row's tag so recycled rows skip the lookups.
     */
    class ChildHolder {
        TextView phoneTv;//手机号
        TextView amountTv;//金额
        TextView stateTv;//入账状态
        TextView dateTv;//交易时间
        TextView addTv;//收益
        TextView amountTitle;//金额标题
        TextView profitTitle;//利润标题
    }
}
