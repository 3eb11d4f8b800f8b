/*
 * Two-tab pager for income and withdrawal records. mTitles drives both the indicator labels and
 * the adapter's page count. The fragments are created once in initView and handed out by index
 * from getItem, so eventOnClick relies on initView having filled mFragments.
 */
package com.albeza.albeza_shop.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.fragment.BaseFragment;
import com.albeza.albeza_shop.fragment.ProfitInFragment;
import com.albeza.albeza_shop.fragment.ProfitOutFragment;
import com.albeza.albeza_shop.view.SimpleViewPagerIndicator;

/**
 * 收益明细
 */
public class RecordProfitActivity extends BaseActivity {
    private String[] mTitles = {"收入", "提现"};
    private SimpleViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * Sized from mTitles, so adding a tab needs a title and a fragment at the matching index, or
     * getItem returns null.
     */
    private BaseFragment[] mFragments = new BaseFragment[mTitles.length];


    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_profit;
    }

    @Override
    protected void initView() {
        mIndicator = getViewById(R.id.books_tabs);
        mViewPager = getViewById(R.id.books_pager);
        mFragments[0] = new ProfitInFragment();
        mFragments[1] = new ProfitOutFragment();
    }

    @Override
    protected void eventOnClick() {
        mIndicator.setTitles(mTitles);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instance instead of creating a new fragment on each call.
                return mFragments[position];
            }
        };

        mViewPager.setAdapter(mAdapter);
        // Binds the indicator to the pager, starting on the first tab (index 0).
        mIndicator.setViewPager(mViewPager, 0);

        // All three callbacks are empty, so page changes trigger no extra work here.
        mIndicator.setOnPageChangeListener(new SimpleViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
