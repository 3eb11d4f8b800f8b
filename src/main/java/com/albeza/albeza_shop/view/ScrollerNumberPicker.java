/*
 * Draws a vertical wheel of strings, 40dp per row and five rows tall by default, that the user
 * drags to pick one. mScroll counts pixels scrolled from the first item. onTouchEvent clamps it,
 * rounds it to an index, and calls selecting whenever that index changes. On release it snaps to
 * that row and calls endSelect. setData and setDefault move the selection without calling the
 * listener, and onDraw places each item relative to the view's centre minus mScroll.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择器：上下拖动选择，松手后停在最近的一项并回调 endSelect
 */
public class ScrollerNumberPicker extends View {
    private ArrayList<String> mData = new ArrayList<>();
    private int mSelected;
    private float mScroll;//已滚动的像素
    private float mLastY;
    /**
     * Row height in pixels, 40dp times the display density; the selected row always sits at a
     * multiple of it.
     */
    private final float mItemHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener mListener;

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setData(ArrayList<String> data) {
        // Null becomes an empty list; otherwise the caller's list object itself is kept as the
        // data.
        mData = data == null ? new ArrayList<String>() : data;
        setDefault(0);
    }

    /**
     * 设置默认选中项，不回调监听
     */
    public void setDefault(int index) {
        // Out-of-range indexes, including any index on empty data, are ignored and leave the
        // previous selection and scroll in place.
        if (index >= 0 && index < mData.size()) {
            mSelected = index;
            mScroll = index * mItemHeight;
            invalidate();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers a height of five rows unless the parent's spec requires something else.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mItemHeight * 5), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the touch is not consumed, so nothing below reads from the empty list.
        if (mData.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Stops parents such as a ScrollView from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up scrolls forward; the value is clamped to
                // 0..(size-1)*itemHeight, so the first and last items can at most reach the
                // centre.
                mScroll = Math.max(0, Math.min((mData.size() - 1) * mItemHeight, mScroll + mLastY - event.getY()));
                mLastY = event.getY();
                // Picks the nearest row, e.g. with a 120px row a scroll of 170 gives 1.42, i.e. 1,
                // and 190 gives 1.58, i.e. 2.
                int index = Math.round(mScroll / mItemHeight);
                if (index != mSelected) {
                    mSelected = index;
                    if (mListener != null) {
                        mListener.selecting(mSelected, mData.get(mSelected));
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel snaps straight to the selected row; there is no fling or
                // animation.
                mScroll = mSelected * mItemHeight;
                invalidate();
                if (mListener != null) {
                    mListener.endSelect(mSelected, mData.get(mSelected));
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        mPaint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mPaint);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mData.size(); i++) {
            // Item i is drawn i rows below the centre minus the scroll, so at mScroll =
            // mSelected*itemHeight the selected item lies between the two lines.
            float y = centerY + i * mItemHeight - mScroll;
            // Skips items more than a row outside the view.
            if (y < -mItemHeight || y > getHeight() + mItemHeight) {
                continue;
            }
            mPaint.setColor(i == mSelected ? Color.BLACK : Color.GRAY);
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(mData.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }
}
