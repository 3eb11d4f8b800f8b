package com.albeza.shop_library.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over its own copy of the data: each row is getLayoutId() bound by convert().
 */
public abstract class ABBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> list = new ArrayList<>();
    /**
     * -1 means no row is selected.
     */
    private int selectItem = -1;

    public ABBaseAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutId();

    public abstract void convert(ABViewHolder holder, T model);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ABViewHolder holder = ABViewHolder.get(mContext, convertView, parent, getLayoutId(), position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Replaces the rows with a copy of datas.
     */
    public void setList(List<T> datas) {
        list.clear();
        if (datas != null) {
            list.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void addAll(List<T> datas) {
        if (datas != null) {
            list.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void removeAll() {
        list.clear();
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return list;
    }

    public int getSelectItem() {
        return selectItem;
    }

    /**
     * Only stores the index; callers notify the adapter themselves.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}
