/*
 * Builds an on-screen amount keypad of four rows of three keys plus a full-width pay button. Each
 * key press edits a private amount string and writes it, prefixed with "¥", into the TextView
 * bound by setTextView. The pay button does nothing itself and only runs the listener given to
 * setPayCardListener. Input is held to at most six integer digits and two decimals.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 金额键盘：把"¥"加输入的金额写到绑定的TextView里，最多两位小数、六位整数
 */
public class Numpad extends LinearLayout implements View.OnClickListener {
    /**
     * The labels are also the input, since onClick reads the pressed button's text, so changing a
     * label changes what that key types.
     */
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {".", "0", "删除"}};
    private TextView mTextView;
    private String mAmount = "";
    private Button btn_pay;

    public Numpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            for (String key : row) {
                Button btn = new Button(context);
                btn.setText(key);
                btn.setTextSize(22);
                btn.setOnClickListener(this);
                // Width 0 with weight 1 splits each row into equal thirds, and the rows and pay
                // button share the height in equal fifths the same way.
                line.addView(btn, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        btn_pay = new Button(context);
        btn_pay.setText("收款");
        btn_pay.setTextSize(20);
        btn_pay.setGravity(Gravity.CENTER);
        addView(btn_pay, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Binding a TextView clears the amount, so digits never carry over from a previously bound
     * field.
     */
    public void setTextView(TextView textView) {
        mTextView = textView;
        mAmount = "";
        mTextView.setText("¥");
    }

    public void setPayCardListener(View.OnClickListener listener) {
        btn_pay.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        String key = ((Button) v).getText().toString();
        // -1 while no point has been typed; this decides which branch a digit key takes.
        int dot = mAmount.indexOf('.');
        if ("删除".equals(key)) {
            if (mAmount.length() > 0) {
                mAmount = mAmount.substring(0, mAmount.length() - 1);
            }
        } else if (".".equals(key)) {
            if (dot < 0) {
                // A leading point becomes "0.", so empty input followed by "." shows "¥0.".
                mAmount = mAmount.length() == 0 ? "0." : mAmount + ".";
            }
        } else if (dot >= 0) {
            // Length minus the dot index is the number of decimals plus one: "12.3" gives 4-2=2
            // and accepts one more digit to "12.34", after which 5-2=3 rejects further digits.
            if (mAmount.length() - dot <= 2) {
                mAmount += key;
            }
        } else if ("0".equals(mAmount)) {
            // A lone "0" is replaced rather than extended, so "0" then "5" gives "5", not "05".
            mAmount = key;
        } else if (mAmount.length() < 6) {
            mAmount += key;
        }
        if (mTextView != null) {
            mTextView.setText("¥" + mAmount);
        }
    }
}
