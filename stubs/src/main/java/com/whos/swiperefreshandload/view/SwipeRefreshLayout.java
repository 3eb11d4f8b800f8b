// Stand-in for com.whos.swiperefreshandload's pull-to-refresh / load-more layout.
package com.whos.swiperefreshandload.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Wraps a list. Pulling down at its top calls onRefresh (modes PULL_FROM_START, BOTH); pulling up
 * at its end calls onLoad (PULL_FROM_END, BOTH). A strip in the set colours shows the pull and
 * runs until setRefreshing(false) / setLoading(false).
 */
public class SwipeRefreshLayout extends FrameLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener mRefreshListener;
    private OnLoadListener mLoadListener;
    private boolean mRefreshing, mLoading;
    /**
     * false: no load-more while the list does not fill the view.
     */
    private boolean mLoadNoFull = true;
    private int[] mColors = {0xFF33B5E5, 0xFF99CC00, 0xFFFFBB33, 0xFFFF4444};
    private final Paint mPaint = new Paint();
    private final int mTouchSlop, mTrigger, mBarHeight;
    private float mDownY, mDrag;
    /**
     * 1 pulling down at the top, -1 pulling up at the end, 0 none.
     */
    private int mDragDir;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (64 * density);
        mBarHeight = (int) (4 * density);
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    public void setColor(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        Resources r = getResources();
        mColors = new int[]{r.getColor(colorRes1), r.getColor(colorRes2), r.getColor(colorRes3), r.getColor(colorRes4)};
    }

    public void setLoadNoFull(boolean loadNoFull) {
        mLoadNoFull = loadNoFull;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        invalidate();
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
        invalidate();
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                return getChildAt(i);
            }
        }
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private int direction(float dy) {
        if (mRefreshing || mLoading) {
            return 0;
        }
        View t = target();
        boolean canUp = t != null && t.canScrollVertically(-1);
        boolean canDown = t != null && t.canScrollVertically(1);
        if (dy > mTouchSlop && mMode != Mode.PULL_FROM_END && !canUp) {
            return 1;
        }
        if (dy < -mTouchSlop && mMode != Mode.PULL_FROM_START && !canDown && (mLoadNoFull || canUp)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragDir = 0;
            mDrag = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDragDir == 0) {
            mDragDir = direction(ev.getY() - mDownY);
        }
        return mDragDir != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDir = 0;
                mDrag = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mDragDir == 0) {
                    mDragDir = direction(dy);
                }
                if (mDragDir != 0) {
                    mDrag = Math.max(0, dy * mDragDir);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragDir != 0 && mDrag >= mTrigger) {
                    if (mDragDir > 0) {
                        setRefreshing(true);
                        if (mRefreshListener != null) {
                            mRefreshListener.onRefresh();
                        }
                    } else {
                        setLoading(true);
                        if (mLoadListener != null) {
                            mLoadListener.onLoad();
                        }
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mDragDir = 0;
                mDrag = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mRefreshing || mLoading) {
            mPaint.setColor(mColors[(int) (SystemClock.uptimeMillis() / 150 % mColors.length)]);
            int top = mRefreshing ? 0 : getHeight() - mBarHeight;
            canvas.drawRect(0, top, getWidth(), top + mBarHeight, mPaint);
            postInvalidateDelayed(150);
        } else if (mDragDir != 0 && mDrag > 0) {
            mPaint.setColor(mColors[0]);
            float w = getWidth() * Math.min(1f, mDrag / mTrigger);
            int top = mDragDir > 0 ? 0 : getHeight() - mBarHeight;
            canvas.drawRect((getWidth() - w) / 2, top, (getWidth() + w) / 2, top + mBarHeight, mPaint);
        }
    }
}
