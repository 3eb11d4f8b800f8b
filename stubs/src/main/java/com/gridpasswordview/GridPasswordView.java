// Stand-in for the GridPasswordView pay-password input.
package com.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six digit cells over an invisible number field. Each change calls onChanged; the sixth digit
 * also calls onMaxLength with the whole password.
 */
public class GridPasswordView extends FrameLayout {
    private static final int LENGTH = 6;

    public interface OnPasswordChangedListener {
        void onChanged(String psw);

        void onMaxLength(String psw);
    }

    private final TextView[] mCells = new TextView[LENGTH];
    private final EditText mInput;
    private boolean mVisible;
    private OnPasswordChangedListener mListener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < LENGTH; i++) {
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke((int) density, 0xFFCCCCCC);
            mCells[i] = new TextView(context);
            mCells[i].setBackgroundDrawable(border);
            mCells[i].setGravity(Gravity.CENTER);
            mCells[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            mCells[i].setTextColor(0xFF333333);
            row.addView(mCells[i], new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mInput = new EditText(context);
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        mInput.setBackgroundColor(Color.TRANSPARENT);
        mInput.setTextColor(Color.TRANSPARENT);
        mInput.setCursorVisible(false);
        addView(mInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                showCells();
                if (mListener != null) {
                    mListener.onChanged(psw);
                    if (psw.length() == LENGTH) {
                        mListener.onMaxLength(psw);
                    }
                }
            }
        });
    }

    private void showCells() {
        String psw = mInput.getText().toString();
        for (int i = 0; i < LENGTH; i++) {
            mCells[i].setText(i >= psw.length() ? "" : mVisible ? String.valueOf(psw.charAt(i)) : "\u25CF");
        }
    }

    public void setPasswordVisibility(boolean visible) {
        mVisible = visible;
        showCells();
    }

    public void clearPassword() {
        mInput.setText("");
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }
}
