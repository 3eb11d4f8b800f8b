/*
 * Builds a fixed row in code: icon, left text, alert dot, right text filling the spare width, then
 * the arrow, in that child order. The constructor creates every child before it applies the XML
 * attributes, so the attributes and the setters write to the same views. Hidden parts take no
 * space: the icon collapses when it has no drawable, and the dot stays GONE until
 * showAlertIv(true).
 */
package com.albeza.shop_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.utils.ABPixelUtil;

/**
 * A clickable row: left icon and text, a red alert dot, right text and an arrow. XML attributes:
 * hiv_left_icon, hiv_left_text, hiv_right_text.
 */
public class HorizontalItemView extends LinearLayout {
    private ImageView mLeftIcon;
    private TextView mLeftText, mRightText;
    private View mAlert;

    public HorizontalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = ABPixelUtil.dp2px(12, context);
        setPadding(pad, 0, pad, 0);
        // The row is at least 48 dp tall and has no vertical padding, so the centre-vertical
        // gravity centres every child within that height.
        setMinimumHeight(ABPixelUtil.dp2px(48, context));

        mLeftIcon = new ImageView(context);
        LayoutParams lp = new LayoutParams(ABPixelUtil.dp2px(22, context), ABPixelUtil.dp2px(22, context));
        // Reuses the 12 dp side padding as the gap between the icon and the left text.
        lp.rightMargin = pad;
        addView(mLeftIcon, lp);

        mLeftText = newText(context, 0xFF333333);
        addView(mLeftText);

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFFF3B30);
        mAlert = new View(context);
        mAlert.setBackgroundDrawable(dot);
        mAlert.setVisibility(GONE);
        int d = ABPixelUtil.dp2px(8, context);
        lp = new LayoutParams(d, d);
        // The dot is 8 dp square and sits half its size after the left text, e.g. 16 px with an 8
        // px margin at density 2.
        lp.leftMargin = d / 2;
        addView(mAlert, lp);

        mRightText = newText(context, 0xFF999999);
        mRightText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 makes the right text take all spare width, which pushes the
        // arrow to the far end; right gravity keeps the text against the arrow.
        addView(mRightText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView arrow = newText(context, 0xFFBBBBBB);
        arrow.setText("\u3009");
        addView(arrow);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalItemView);
        // Goes through setLeftIcon, so a missing attribute hides the icon instead of leaving an
        // empty 22 dp slot.
        setLeftIcon(a.getDrawable(R.styleable.HorizontalItemView_hiv_left_icon));
        mLeftText.setText(a.getString(R.styleable.HorizontalItemView_hiv_left_text));
        mRightText.setText(a.getString(R.styleable.HorizontalItemView_hiv_right_text));
        // recycle returns the TypedArray to the system pool; it must not be read after this line.
        a.recycle();
    }

    private TextView newText(Context context, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(color);
        return tv;
    }

    public void setLeftIcon(Drawable drawable) {
        mLeftIcon.setImageDrawable(drawable);
        mLeftIcon.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setLeftText(String text) {
        mLeftText.setText(text);
    }

    public String getLeftText() {
        // A TextView's text is never null, so this returns "" when no text has been set.
        return mLeftText.getText().toString();
    }

    public void setRightText(String text) {
        mRightText.setText(text);
    }

    public void showAlertIv(boolean show) {
        mAlert.setVisibility(show ? VISIBLE : GONE);
    }
}
