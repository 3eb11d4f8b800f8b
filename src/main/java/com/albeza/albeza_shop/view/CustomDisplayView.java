/*
 * Auto-advances a ViewPager on a timer tied to attachment. onAttachedToWindow starts a
 * self-rescheduling runnable and onDetachedFromWindow removes it, so no ticks run while the view
 * is detached.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

/**
 * 广告轮播：ViewPager 每 3 秒翻到下一页
 */
public class CustomDisplayView extends FrameLayout {
    private static final long INTERVAL = 3000;
    private ViewPager mViewPager;

    private Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mViewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps to the first page: with 3 pages, page 2 goes to 0. With fewer than 2 pages
                // nothing moves, but the timer keeps running.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public CustomDisplayView(Context context) {
        super(context);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(mNextPage, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback stops the loop, because the runnable only reschedules itself when
        // it runs.
        removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }
}
