/*
 * Horizontal row of equal-width tab labels kept in step with a ViewPager, with a coloured line
 * under the current tab. setTitles builds one clickable TextView per title that moves the pager.
 * setViewPager registers a page listener that slides the line during swipes, recolours the labels
 * on selection, and forwards all three callbacks to the listener from setOnPageChangeListener.
 * mTranslationX holds the line's left edge, and dispatchDraw paints the line over the children. If
 * setTitles runs after setViewPager, no label is highlighted until the next page selection.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;

/**
 * 与ViewPager联动的标签栏，选中标签下方画指示线
 */
public class SimpleViewPagerIndicator extends LinearLayout {
    private Paint mPaint = new Paint();
    private ViewPager mViewPager;
    private PageChangeListener mListener;
    private int mTabCount;
    private float mTranslationX;

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mPaint.setColor(getResources().getColor(R.color.titlebar_bg_color));
        mPaint.setStrokeWidth(6);
    }

    public void setTitles(String[] titles) {
        removeAllViews();
        // The count sets the line's width in scroll and dispatchDraw; with zero titles no line is
        // drawn.
        mTabCount = titles.length;
        for (int i = 0; i < titles.length; i++) {
            TextView tv = new TextView(getContext());
            tv.setText(titles[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            // Final copy of i so each click listener captures its own tab index.
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setViewPager(ViewPager viewPager, int pos) {
        mViewPager = viewPager;
        // Every call adds another listener to the pager, so calling it twice for one pager
        // delivers each event twice.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The offset runs from 0 toward 1 as the next page slides in, so the line glides
                // between tabs.
                scroll(position, positionOffset);
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                highlight(position);
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
        mViewPager.setCurrentItem(pos);
        // Sets the line and colours for pos directly instead of waiting for a page callback.
        scroll(pos, 0);
        highlight(pos);
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        mListener = listener;
    }

    private void scroll(int position, float offset) {
        // Left edge is tab width times fractional page: width 900, 3 tabs, position 1 offset 0.5
        // gives 300 × 1.5 = 450. Before layout the width is 0, so this stays 0 until onSizeChanged
        // recomputes it.
        mTranslationX = mTabCount == 0 ? 0 : getWidth() / (float) mTabCount * (position + offset);
        invalidate();
    }

    private void highlight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == position ? R.color.titlebar_bg_color : R.color.black));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The line position depends on the width, so it is recomputed once the size is known,
        // snapped to the current page.
        if (mViewPager != null) {
            scroll(mViewPager.getCurrentItem(), 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mTabCount > 0) {
            // The 6px stroke is centred 3px above the bottom, so it covers exactly the bottom 6px.
            float y = getHeight() - 3;
            canvas.drawLine(mTranslationX, y, mTranslationX + getWidth() / (float) mTabCount, y, mPaint);
        }
    }

    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
