/*
 * Inflates a row layout once, stores itself as the row's tag, and caches child views by id so
 * repeated binds skip findViewById. get reuses the holder from a recycled convertView, or makes a
 * new one when there is none, and records the current position. The setters cast the looked-up
 * view, so the id must name a TextView or ImageView as each one expects.
 */
package com.albeza.shop_library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view of an ABBaseAdapter with its looked-up children cached. It rides on the row as its tag.
 */
public class ABViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private int mPosition;

    private ABViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    static ABViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ABViewHolder holder = convertView == null
                ? new ABViewHolder(context, parent, layoutId) : (ABViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mConvertView.findViewById(id);
            // A missing id is stored as null, which the next lookup treats as uncached, so it
            // searches again.
            mViews.put(id, view);
        }
        return view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setTextColor(int id, int colorRes) {
        ((TextView) getView(id)).setTextColor(mConvertView.getResources().getColor(colorRes));
    }

    public void setTextAndColor(int id, String text, int colorRes) {
        setText(id, text);
        setTextColor(id, colorRes);
    }

    public void setImageResource(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
    }

    public void setBitmap(int id, Bitmap bitmap) {
        ((ImageView) getView(id)).setImageBitmap(bitmap);
    }
}
