/*
 * Shows two tabbed lists, gift records and usage details, in a ViewPager with a title indicator.
 * The titles array and the fragment array are matched by index: getCount uses the title count and
 * getItem indexes the fragments, so both arrays must stay the same length and order.
 */
package com.albeza.albeza_shop.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.fragment.BaseFragment;
import com.albeza.albeza_shop.fragment.RebateFragment;
import com.albeza.albeza_shop.fragment.UseDetailsFragment;
import com.albeza.albeza_shop.view.SimpleViewPagerIndicator;

/**
 * 返现明细：赠送记录和使用详情
 */
public class IncomeDetailsActivity extends BaseActivity {
    private String[] mTitles = {"赠送记录", "使用详情"};
    /**
     * The fragments are created once with the activity and the adapter returns these same
     * instances instead of building new ones.
     */
    private BaseFragment[] mFragments = {new RebateFragment(), new UseDetailsFragment()};
    private SimpleViewPagerIndicator mIndicator;
    private ViewPager mViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_profit;
    }

    @Override
    protected void initView() {
        mIndicator = getViewById(R.id.books_tabs);
        mViewPager = getViewById(R.id.books_pager);
    }

    @Override
    protected void eventOnClick() {
        mIndicator.setTitles(mTitles);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }
        });
        // Links the indicator to the pager and selects the first tab, gift records.
        mIndicator.setViewPager(mViewPager, 0);
    }
}
