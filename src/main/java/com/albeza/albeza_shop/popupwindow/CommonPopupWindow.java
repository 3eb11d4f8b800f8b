/*
 * Builds a focusable popup from a layout resource and, while it is shown at a location, dims the
 * host activity's window to a chosen alpha; dismissing restores full opacity. Callers get a
 * Builder from with(context) and set the layout, size, animation, dim level and outside-touch
 * flag. They then call create(), which inflates the layout, configures a new window, hands the
 * inflated view to the optional ViewInterface for wiring and returns the window. The dim level is
 * copied into the window inside create(), so later Builder changes don't affect a window already
 * built.
 */
package com.albeza.albeza_shop.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 通用弹窗：由布局生成，显示时可把窗口背景调暗
 */
public class CommonPopupWindow extends PopupWindow {
    private Context mContext;
    /**
     * Alpha applied to the host window while shown; 1.0 means no dimming, and 0.5 halves the
     * window's opacity.
     */
    private float mBgLevel = 1.0f;

    private CommonPopupWindow(Context context, View view, int width, int height) {
        // The true argument makes the popup focusable, so it takes focus while open.
        super(view, width, height, true);
        mContext = context;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The host window is dimmed before the popup appears.
        setWindowAlpha(mBgLevel);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Always restores 1.0, whatever level was used when showing.
        setWindowAlpha(1.0f);
    }

    private void setWindowAlpha(float alpha) {
        // Only an Activity context has a window to change; with any other context, show and
        // dismiss skip the alpha step.
        if (mContext instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) mContext).getWindow().setAttributes(lp);
        }
    }

    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    public static class Builder {
        private Context mContext;
        /**
         * -1 marks "no animation style set", so create() leaves the default animation in place.
         */
        private int mLayoutId, mAnimationStyle = -1;
        /**
         * Both stay 0 if setWidthAndHeight is never called.
         */
        private int mWidth, mHeight;
        private float mBgLevel = 1.0f;
        private boolean mOutsideTouchable = true;
        private ViewInterface mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setView(int layoutResId) {
            mLayoutId = layoutResId;
            return this;
        }

        public Builder setAnimationStyle(int style) {
            mAnimationStyle = style;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder setBackGroundLevel(float level) {
            mBgLevel = level;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener) {
            mListener = listener;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            mOutsideTouchable = touchable;
            return this;
        }

        public CommonPopupWindow create() {
            // Inflated with a null parent, so the root's layout params are not applied; the popup
            // size comes only from mWidth and mHeight.
            View view = LayoutInflater.from(mContext).inflate(mLayoutId, null);
            CommonPopupWindow popup = new CommonPopupWindow(mContext, view, mWidth, mHeight);
            popup.mBgLevel = mBgLevel;
            if (mAnimationStyle != -1) {
                popup.setAnimationStyle(mAnimationStyle);
            }
            // A fully transparent background, so the popup draws no backdrop of its own.
            popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popup.setOutsideTouchable(mOutsideTouchable);
            if (mListener != null) {
                // Runs after the popup is configured and before create() returns, so child views
                // can be found and wired on the inflated view; layoutResId lets one listener tell
                // layouts apart.
                mListener.getChildView(view, mLayoutId);
            }
            return popup;
        }
    }
}
