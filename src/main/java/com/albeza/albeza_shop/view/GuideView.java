/*
 * Overlays the whole activity window with a tinted layer that has a hole over a target view, and
 * can place an explanation view below the target. The Builder writes fields directly into a
 * private GuideView. show attaches it to the window's decor view and positions the guide view,
 * onDraw cuts the hole each frame from the target's current position, and hide detaches it. While
 * attached, the overlay consumes every touch.
 */
package com.albeza.albeza_shop.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 引导层：遮罩整个界面，目标控件处镂空高亮，引导说明放在目标旁边
 */
public class GuideView extends FrameLayout {
    public enum Direction {
        LEFT_BOTTOM, BOTTOM
    }

    public enum MyShape {
        CIRCULAR
    }

    private Activity mActivity;
    private View mTargetView;
    private View mCustomGuideView;
    private int mRadius;
    private int mBgColor;
    private Direction mDirection;
    private MyShape mShape;
    private boolean mOnclickExit;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GuideView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this the overlay and hole would never be
        // painted.
        setWillNotDraw(false);
    }

    public void show() {
        // No target means nothing to highlight. An existing parent means it is already showing, so
        // repeated calls do nothing.
        if (mTargetView == null || getParent() != null) {
            return;
        }
        ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView();
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mCustomGuideView != null) {
            int[] loc = targetLocation();
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Places the guide just below the target. LEFT_BOTTOM pins it to the left edge; any
            // other or unset direction aligns it with the target's left edge.
            lp.topMargin = loc[1] + mTargetView.getHeight();
            lp.leftMargin = mDirection == Direction.LEFT_BOTTOM ? 0 : loc[0];
            // The guide view stays a child after hide, so it is removed first; adding it while it
            // still has a parent would throw.
            removeView(mCustomGuideView);
            addView(mCustomGuideView, lp);
        }
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Converts the target's window position into this view's coordinates by subtracting the
     * overlay's own window position.
     */
    private int[] targetLocation() {
        int[] loc = new int[2], own = new int[2];
        mTargetView.getLocationInWindow(loc);
        getLocationInWindow(own);
        loc[0] -= own[0];
        loc[1] -= own[1];
        return loc;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] loc = targetLocation();
        Path hole = new Path();
        if (mShape == MyShape.CIRCULAR) {
            // A circle of mRadius centered on the target. Any other shape, including unset, is a
            // rounded rectangle around the target's bounds with corners of mRadius/4, e.g. 40
            // gives 10.
            hole.addCircle(loc[0] + mTargetView.getWidth() / 2f, loc[1] + mTargetView.getHeight() / 2f, mRadius, Path.Direction.CW);
        } else {
            hole.addRoundRect(new RectF(loc[0], loc[1], loc[0] + mTargetView.getWidth(), loc[1] + mTargetView.getHeight()),
                    mRadius / 4f, mRadius / 4f, Path.Direction.CW);
        }
        // Inverse winding fills everything outside the shape, leaving the hole unpainted.
        hole.setFillType(Path.FillType.INVERSE_WINDING);
        mPaint.setColor(mBgColor);
        canvas.drawPath(hole, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnclickExit && event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        // Consuming all touches blocks the UI underneath; with mOnclickExit, a finger lift
        // anywhere dismisses the overlay.
        return true;
    }

    public static class Builder {
        private GuideView mGuideView;

        private Builder(Activity activity) {
            mGuideView = new GuideView(activity);
            mGuideView.mActivity = activity;
        }

        public static Builder newInstance(Activity activity) {
            return new Builder(activity);
        }

        public Builder setTargetView(View target) {
            mGuideView.mTargetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            mGuideView.mCustomGuideView = view;
            return this;
        }

        public Builder setRadius(int radius) {
            mGuideView.mRadius = radius;
            return this;
        }

        public Builder setBgColor(int color) {
            mGuideView.mBgColor = color;
            return this;
        }

        public Builder setDirection(Direction direction) {
            mGuideView.mDirection = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            mGuideView.mShape = shape;
            return this;
        }

        public Builder setOnclickExit(boolean exit) {
            mGuideView.mOnclickExit = exit;
            return this;
        }

        public GuideView build() {
            return mGuideView;
        }
    }
}
