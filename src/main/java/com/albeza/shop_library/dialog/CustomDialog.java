/*
 * Builds a fixed-width white dialog in code from a title, a message area that can take extra
 * views, and a button row, all hidden until a setter fills them in. setTitles, setMessage and the
 * button setters return this for chaining. Each button setter also reveals the row. setOneButton
 * hides the negative button so the positive one fills the row.
 */
package com.albeza.shop_library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.shop_library.utils.ABPixelUtil;

/**
 * Title, message (plus an optional custom view) and up to two buttons. A button click dismisses
 * the dialog, then runs its listener.
 */
public class CustomDialog extends Dialog {
    private TextView mTitle, mMessage, mNegative, mPositive;
    private LinearLayout mMessageGroup, mButtons;

    public CustomDialog(Context context) {
        super(context);
        // Must run before setContentView; the window's own title bar is dropped because mTitle
        // takes its place.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp padding, halved between title and message.
        int pad = ABPixelUtil.dp2px(16, context);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        mTitle = newText(context, 18, 0xFF333333);
        mTitle.setPadding(pad, pad, pad, pad / 2);
        root.addView(mTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mMessageGroup = new LinearLayout(context);
        mMessageGroup.setOrientation(LinearLayout.VERTICAL);
        mMessageGroup.setPadding(pad, pad / 2, pad, 0);
        mMessage = newText(context, 15, 0xFF666666);
        mMessageGroup.addView(mMessage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = pad;
        root.addView(mMessageGroup, lp);

        mButtons = new LinearLayout(context);
        // Hidden until a button setter runs, so a dialog with no buttons shows no empty row.
        mButtons.setVisibility(View.GONE);
        mNegative = newText(context, 16, 0xFF999999);
        mPositive = newText(context, 16, 0xFF1E88E5);
        int h = ABPixelUtil.dp2px(46, context);
        // Equal weights split the row, and a GONE button takes no share, so the remaining one
        // spans the full width.
        mButtons.addView(mNegative, new LinearLayout.LayoutParams(0, h, 1));
        mButtons.addView(mPositive, new LinearLayout.LayoutParams(0, h, 1));
        root.addView(mButtons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The content is 280dp wide and as tall as its children.
        setContentView(root, new ViewGroup.LayoutParams(ABPixelUtil.dp2px(280, context), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView newText(Context context, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        // Every text starts GONE, so parts never set take no space.
        tv.setVisibility(View.GONE);
        return tv;
    }

    public CustomDialog setTitles(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(mPositive, text, listener);
        return this;
    }

    public CustomDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mNegative, text, listener);
        return this;
    }

    public CustomDialog setOneButton(String text, View.OnClickListener listener) {
        // Also hides a negative button set earlier.
        mNegative.setVisibility(View.GONE);
        setButton(mPositive, text, listener);
        return this;
    }

    /**
     * Adds view below the message.
     */
    public void setView(View view) {
        // Appended after the message and any views added before, using the group's default layout
        // params.
        mMessageGroup.addView(view);
    }

    public View getMessageGroup() {
        return mMessageGroup;
    }

    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        mButtons.setVisibility(View.VISIBLE);
        // Replaces any earlier listener, so calling a setter again changes both the text and the
        // action.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A null listener still closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
