/*
 * Builds a confirm dialog in two stages. The chained setters only store the title, message, button
 * labels, visibility flags and an optional inflated custom layout in fields. Nothing reaches the
 * views until onCreate runs when the dialog is first shown. onCreate either installs the custom
 * view and passes it to the ContentViewListener, or inflates the standard layout and applies the
 * stored fields through initView. Taps on the submit and cancel views notify the
 * OnCommomDialogListener and then dismiss, so the setters must be called before the first show.
 */
package com.albeza.albeza_shop.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.albeza.albeza_shop.R;

public class CommomDialog extends Dialog implements View.OnClickListener {
    private TextView cancelTxt, titleTxt, submitTxt;
    private TextView contentTxt;
    private ContentViewListener viewListener;
    private OnCommomDialogListener listener;

    private Context mContext;
    private String content, title, positiveName, negativeName;
    /**
     * -1 means "keep the layout's own gravity"; initView applies any other value to the message
     * view.
     */
    private int gravity = -1;
    /**
     * When set, this replaces the standard layout entirely, so the title, message, button and
     * visibility settings and the button click handling are never applied.
     */
    private View customView = null;


    private boolean positiveVisible = true, negativeVisible = true;
    private boolean titleVisible = true;

    public CommomDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
    }

    public CommomDialog(Context context, String content) {
        super(context, R.style.dialog);
        mContext = context;
        this.content = content;
    }

    public CommomDialog(Context context, String content,
                        OnCommomDialogListener listener) {
        super(context, R.style.dialog);
        mContext = context;
        this.content = content;
        this.listener = listener;
    }

    public static CommomDialog with(Context context) {
        return new CommomDialog(context);
    }

    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommomDialog setMessage(String content) {
        this.content = content;
        return this;
    }

    public CommomDialog setMessageGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public CommomDialog setPositiveButton(String name) {
        positiveName = name;
        return this;
    }

    public CommomDialog setNegativeButton(String name) {
        negativeName = name;
        return this;
    }

    public CommomDialog setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
        return this;
    }

    public CommomDialog setPositiveVisible(boolean positiveVisible) {
        this.positiveVisible = positiveVisible;
        return this;
    }

    public CommomDialog setNegativeVisible(boolean negativeVisible) {
        this.negativeVisible = negativeVisible;
        return this;
    }

    public CommomDialog setOnCommomDialogListener(OnCommomDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Inflates right away with no parent, so the layout's root layout parameters are not applied,
     * and a second call replaces the earlier view.
     */
    public CommomDialog setView(@LayoutRes int layoutResID) {
        this.customView = LayoutInflater.from(mContext).inflate(layoutResID, null);
        return this;
    }

    public CommomDialog setViewListener(@NonNull ContentViewListener viewListener) {
        this.viewListener = viewListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taps outside the window never close the dialog, leaving the buttons or the back key to
        // do it.
        setCanceledOnTouchOutside(false);

        if (customView != null) {
            setContentView(customView);
            // For a custom layout, this callback is the only place to find and bind its child
            // views, because onClick is not attached to them.
            if (viewListener != null) {
                viewListener.onView(customView);
            }
        } else {
            setContentView(R.layout.dialog_commom);
            initView();
        }


    }

    private void initView() {
        contentTxt = (TextView) findViewById(R.id.content);
        titleTxt = (TextView) findViewById(R.id.title);
        submitTxt = (TextView) findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = (TextView) findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);

        // GONE rather than INVISIBLE, so a hidden title or button takes no space in the layout.
        if (!titleVisible) {
            titleTxt.setVisibility(View.GONE);
        }

        if (!positiveVisible) {
            submitTxt.setVisibility(View.GONE);
        }

        if (!negativeVisible) {
            cancelTxt.setVisibility(View.GONE);
        }

        if (gravity != -1) contentTxt.setGravity(gravity);

        // Null or empty strings keep the layout's default text, so setMessage("") cannot blank out
        // the message.
        if (!TextUtils.isEmpty(content))
            contentTxt.setText(content);

        if (!TextUtils.isEmpty(positiveName))
            submitTxt.setText(positiveName);

        if (!TextUtils.isEmpty(negativeName))
            cancelTxt.setText(negativeName);

        if (!TextUtils.isEmpty(title))
            titleTxt.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Each branch calls the listener before dismissing, and dismisses even when no listener is
        // set, so either button always closes the dialog.
        switch (v.getId()) {
            case R.id.submit:
                if (listener != null) {
                    listener.onPositiveClick(v);
                }
                dismiss();
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onNegativeClick(v);
                }
                dismiss();
                break;
        }
    }

    /**
     * Callbacks run on the click, just before the dialog dismisses itself.
     */
    public interface OnCommomDialogListener {

        //积极、确定的按钮
        void onPositiveClick(View v);

        //消极、取消的按钮
        void onNegativeClick(View v);
    }

    /**
     * Receives the inflated custom view each time onCreate runs.
     */
    public interface ContentViewListener {
        void onView(View view);
    }
}
