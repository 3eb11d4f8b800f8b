/*
 * Horizontal list of merchant categories; each row shows an icon and a name, and the name's
 * selected state comes from the entity. Clicks and long clicks report the row position to the
 * registered OnRecyclerViewListener, and the caller looks up the item in its own list.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.AcqMerTypeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户类别横向列表：图标和名称，点击按位置回调
 */
public class GalleryAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private OnRecyclerViewListener listener;
    private List<AcqMerTypeEntity> datas = new ArrayList<>();

    public GalleryAdapter(Context context) {
        this.mContext = context;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener listener) {
        this.listener = listener;
    }

    public void setList(List<AcqMerTypeEntity> list) {
        // Keeps a reference to the caller's list rather than a copy, so later changes by the
        // caller show after the next notify. The list must not be null, or getItemCount fails.
        this.datas = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MyViewHolder holder = (MyViewHolder) viewHolder;
        // The position is stored at bind time and the click handlers report it. Rebinding after
        // notifyDataSetChanged keeps it current.
        holder.position = i;
        holder.iv_icon.setImageResource(datas.get(i).getResId());
        holder.tv_name.setText(datas.get(i).getSys_name());
        // setSelected lets a state-dependent background or colour on tv_name mark the chosen
        // category.
        holder.tv_name.setSelected(datas.get(i).isSelected());
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        ImageView iv_icon;
        TextView tv_name;
        int position;

        MyViewHolder(View itemView) {
            super(itemView);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks made before a listener is set are ignored.
            if (listener != null) {
                listener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(position);
            }
            // Returning false leaves the long press unconsumed, so the view can still perform its
            // click on release after onItemLongClick.
            return false;
        }
    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
