/*
 * Lays out adapter items side by side and scrolls them horizontally by a pixel offset. mOffset is
 * the only scroll state: scrolling and setSelection clamp it in scrollToOffset and request layout.
 * onLayout rebuilds the children when mDataChanged is set, then positions them from -mOffset.
 * Every adapter item gets a child view at once, with no recycling of off-screen items, so child
 * index equals adapter position.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向滑动的列表
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private int mOffset;
    private int mSelection = -1;
    private boolean mDataChanged = true;
    private GestureDetector mGesture;

    /**
     * Any adapter change marks the children stale so the next layout recreates them.
     */
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is required for the detector to report later scroll and
                // tap events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the offset grows and the
                // content moves left.
                scrollToOffset(mOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Child index doubles as the adapter position because onLayout creates one
                        // child per item, in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts at the left edge.
        mOffset = 0;
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return mSelection >= 0 && mSelection < getChildCount() ? getChildAt(mSelection) : null;
    }

    /**
     * 滚动使该项显示在最左边
     */
    @Override
    public void setSelection(int position) {
        mSelection = position;
        if (position >= 0 && position < getChildCount()) {
            // getLeft is relative to the current scroll, so adding mOffset gives the absolute
            // position to scroll to.
            scrollToOffset(mOffset + getChildAt(position).getLeft());
        }
    }

    private void scrollToOffset(int offset) {
        // Total content width is the last child's right edge plus mOffset, since children sit at
        // -mOffset. Example: 1000 px of items in a 400 px view clamps the offset to 0..600;
        // content narrower than the view clamps to 0.
        int total = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + mOffset;
        mOffset = Math.max(0, Math.min(offset, total - getWidth()));
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Children get the event first, then the detector sees every event even if a child
        // consumed it, so scrolling works over clickable items.
        return mGesture.onTouchEvent(ev) || handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        int height = bottom - top;
        if (mDataChanged) {
            mDataChanged = false;
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View old = i < getChildCount() ? getChildAt(i) : null;
                // The existing child at this index is offered for reuse; only a different returned
                // view replaces it, at the same index.
                View child = mAdapter.getView(i, old, this);
                if (child != old) {
                    if (old != null) {
                        removeViewInLayout(old);
                    }
                    LayoutParams lp = child.getLayoutParams();
                    addViewInLayout(child, i, lp == null ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT) : lp, true);
                }
            }
            // Drops leftover children when the adapter shrank.
            while (getChildCount() > count) {
                removeViewInLayout(getChildAt(count));
            }
        }
        int x = -mOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is unspecified so each item takes its natural width; height is forced to the
            // list's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
    }
}
