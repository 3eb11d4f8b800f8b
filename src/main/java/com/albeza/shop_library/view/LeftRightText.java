/*
 * Shows a grey label on the left and its value right-aligned in the remaining width, both taken
 * from XML attributes. After construction only the value can change, because no field keeps the
 * label view.
 */
package com.albeza.shop_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.utils.ABPixelUtil;

/**
 * A label on the left and its value on the right. XML attributes: lrt_left_text, lrt_right_text.
 */
public class LeftRightText extends LinearLayout {
    private TextView mRight;

    public LeftRightText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = ABPixelUtil.dp2px(6, context);
        // Padding is vertical only, 6 dp above and below, so the texts reach the row's left and
        // right edges.
        setPadding(0, pad, 0, pad);

        TextView left = new TextView(context);
        left.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        left.setTextColor(0xFF666666);
        addView(left);

        mRight = new TextView(context);
        mRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mRight.setTextColor(0xFF333333);
        mRight.setGravity(Gravity.RIGHT);
        // Zero width with weight 1 lets the value fill the rest of the row, and right gravity
        // keeps its text at the far edge.
        addView(mRight, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LeftRightText);
        left.setText(a.getString(R.styleable.LeftRightText_lrt_left_text));
        mRight.setText(a.getString(R.styleable.LeftRightText_lrt_right_text));
        a.recycle();
    }

    public void setRightText(String text) {
        mRight.setText(text);
    }
}
