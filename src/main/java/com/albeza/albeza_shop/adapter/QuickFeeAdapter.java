/*
 * Shows a list of QuickFeeChoseInfo.BodyBean rows in a RecyclerView, each row a single name label.
 * The row whose index equals selectItem gets white text on a blue background, and the others get
 * gray. Each holder remembers the index it was last bound to and passes taps and long presses,
 * with that index, to the registered OnRecyclerViewListener. The selected index lives only here:
 * callers change it with setSelectItem and must trigger a rebind themselves, because the setter
 * does not notify the adapter.
 */
package com.albeza.albeza_shop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.QuickFeeChoseInfo;

import java.util.ArrayList;
import java.util.List;

public class QuickFeeAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted until a caller
     * changes it.
     */
    private int selectItem = 0;

    private OnRecyclerViewListener listener;

    private List<QuickFeeChoseInfo.BodyBean> datas;

    public QuickFeeAdapter(Context context) {
        this.mContext = context;
        datas = new ArrayList<>();
    }

    public void setSelectItem(int selectItem){
        this.selectItem = selectItem;
    }
    public int getSelectItem(){
        return this.selectItem;
    }


    public void setOnRecyclerViewListener(OnRecyclerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later addDatas calls add to that same
     * list; a null list would make getItemCount throw.
     */
    public void setList(List<QuickFeeChoseInfo.BodyBean> list) {
        this.datas = list;
        notifyDataSetChanged();
    }

    public void addDatas(QuickFeeChoseInfo.BodyBean entity) {
        datas.add(entity);
        notifyDataSetChanged();
    }

    public QuickFeeChoseInfo.BodyBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("TAG", "onCreateViewHolder, i: " + viewType);
        // Inflating with a null parent drops the layout parameters declared on the item layout's
        // root, which is why wrap-content parameters are set by hand below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chose_quick_fee, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.d("TAG", "onBindViewHolder, i: " + i + ", viewHolder: " + viewHolder);
        final MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
        // Saved so the click callbacks report the index this view currently shows; it is refreshed
        // each time a recycled holder is rebound.
        myViewHolder.position = i;

        myViewHolder.tv_name.setText(datas.get(i).getRateName());
        // Both branches set the color and the background, because a recycled holder may still
        // carry the other state.
        if(selectItem == i){
            myViewHolder.tv_name.setTextColor( mContext.getResources().getColor(R.color.white));
            myViewHolder.tv_name.setBackgroundResource(R.drawable.blue_shape_bg2);

        }else{
            myViewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_7));
            myViewHolder.tv_name.setBackgroundResource(R.drawable.gray_shape_bg2);
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public TextView tv_name;
        public ImageView iv;
        public View rootView;
        public int position;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            rootView = itemView.findViewById(R.id.recycler_view_item_view);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(position);
            }
            // Returning false leaves the long press unconsumed, so lifting the finger afterwards
            // can also deliver onItemClick.
            return false;
        }
    }

    //recyclerView的item的点击监听接口
    public interface OnRecyclerViewListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }
}
