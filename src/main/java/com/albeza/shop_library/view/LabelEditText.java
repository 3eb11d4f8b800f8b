/*
 * Lays out a label and a single-line, borderless input side by side, with the input filling the
 * width left after the label; the label text and the hint come from XML attributes. Callers read
 * and write the entered text through getEditContent and setEditContent, or take the EditText
 * itself for listeners and other settings.
 */
package com.albeza.shop_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.utils.ABPixelUtil;

/**
 * A label followed by an input field. XML attributes: let_label, let_hint.
 */
public class LabelEditText extends LinearLayout {
    private TextView mLabel;
    private EditText mEditText;

    public LabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = ABPixelUtil.dp2px(12, context);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(ABPixelUtil.dp2px(48, context));

        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLabel.setTextColor(0xFF333333);
        // With an 80 dp minimum width, short labels in stacked rows start their inputs at the same
        // position; longer labels grow past it.
        mLabel.setMinWidth(ABPixelUtil.dp2px(80, context));
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mEditText = new EditText(context);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mEditText.setSingleLine(true);
        // A transparent background removes the EditText's default underline and padding drawable.
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        // Zero width with weight 1 gives the input all the width the label leaves.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelEditText);
        mLabel.setText(a.getString(R.styleable.LabelEditText_let_label));
        mEditText.setHint(a.getString(R.styleable.LabelEditText_let_hint));
        a.recycle();
    }

    public String getEditContent() {
        return mEditText.getText().toString();
    }

    public void setEditContent(String content) {
        mEditText.setText(content);
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * A variation without a class (e.g. TYPE_TEXT_VARIATION_PASSWORD) is taken as a text variation.
     */
    public void setInputType(int type) {
        // A type with no class bits, e.g. 0x80 for the password variation, becomes 0x81 once
        // TYPE_CLASS_TEXT (1) is added; a type that already has a class passes through unchanged.
        if ((type & InputType.TYPE_MASK_CLASS) == 0) {
            type |= InputType.TYPE_CLASS_TEXT;
        }
        mEditText.setInputType(type);
    }
}
