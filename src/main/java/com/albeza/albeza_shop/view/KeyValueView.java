/*
 * Lays out one horizontal row with a key label and a value label. Every constructor funnels into
 * the four-argument one, which reads the title, text and key colour from XML attributes. It then
 * inflates one of two row layouts into itself according to indexPage and keeps the two TextViews.
 * The public setters then change those TextViews directly.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.utils.ABPixelUtil;

public class KeyValueView extends LinearLayout {
    private TextView tv_key;
    private TextView tv_value;

    public KeyValueView(Context context) {
        this(context, null, 0);
    }

    public KeyValueView(Context context, int indexPage) {
        this(context, null, indexPage);
    }

    public KeyValueView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyValueView(Context context, @Nullable AttributeSet attrs,int indexPage) {
        super(context, attrs);
        this.setOrientation(LinearLayout.HORIZONTAL);
        // 13dp of horizontal padding on each side, converted to pixels for the screen density.
        this.setPadding(ABPixelUtil.dp2px(13.0F, context), 0, ABPixelUtil.dp2px(13.0F, context), 0);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.KeyValueView);
        String keyText = mTypedArray.getString(R.styleable.KeyValueView_kvTitle);
        String valueText = mTypedArray.getString(R.styleable.KeyValueView_kvText);
        // The key colour falls back to the left_text_color resource, and it is used only when a
        // key text is given.
        int keyTextColor = mTypedArray.getColor(R.styleable.KeyValueView_kvColor, getResources().getColor(R.color.left_text_color));

        View rowView =  null;
        // indexPage must be 0 or 1; for any other value rowView stays null and the findViewById
        // calls below cannot run.
        if(indexPage==0){
            // With attachToRoot true, the row is added to this layout and the returned view is
            // this one, so the lookups search inside it.
            rowView = LayoutInflater.from(context).inflate(R.layout.value_item_layout, this, true);
        }else if(indexPage==1){
            rowView = LayoutInflater.from(context).inflate(R.layout.value_item_dev_layout, this, true);
        }

        tv_key = (TextView) rowView.findViewById(R.id.tv_key);
        tv_value = (TextView) rowView.findViewById(R.id.tv_value);
        if (!TextUtils.isEmpty(keyText)) {
            tv_key.setText(keyText);
            tv_key.setTextColor(keyTextColor);
        }
        if (!TextUtils.isEmpty(valueText)) tv_value.setText(valueText);


        // Returns the attribute array to the system; it must not be read after this point.
        mTypedArray.recycle();
    }

    public void setTextKey(String key) {
        this.tv_key.setText(key);
    }

    /**
     * The int is widened to float and treated as sp, for example 14 gives 14sp.
     */
    public void setTextKeySize(int sp) {
        this.tv_key.setTextSize(sp);
    }

    public void setTextKeyColor(@NonNull ColorStateList color) {
        this.tv_key.setTextColor(color);
    }

    public void setTextKeyColor(@ColorInt int color) {
        this.tv_key.setTextColor(color);
    }

    public void setTextValue(String value) {
        this.tv_value.setText(value);
    }

    public void setTextValueSize(float sp) {
        this.tv_value.setTextSize(sp);
    }

    public void setTextValueColor(@NonNull ColorStateList color) {
        this.tv_value.setTextColor(color);
    }

    public void setTextValueColor(@ColorInt int color) {
        this.tv_value.setTextColor(color);
    }

    /**
     * Gives both labels the same pixel height so their text lines up across the row.
     */
    public void setHeight(int height) {
        this.tv_key.setHeight(height);
        this.tv_value.setHeight(height);
    }





}
