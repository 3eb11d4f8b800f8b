/*
 * Shows two record lists in one container and switches between them by hiding and showing
 * fragments rather than replacing them, so each fragment keeps its state. initView adds both
 * fragments, hides the second and marks tab 0 as selected. Tab clicks go through showTab, which
 * updates the shared mIndex via setTab. The title-bar filter button opens RecordDateActivity with
 * the current index as its tag, and the result is passed to whichever fragment mIndex points at
 * when it returns.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.fragment.BaseFragment;
import com.albeza.albeza_shop.fragment.RecordFragment;
import com.albeza.albeza_shop.fragment.RecordGetFragment;
import com.albeza.albeza_shop.utils.BaseCons;
import com.albeza.shop_library.view.TitleBar;

/**
 * 交易记录：交易 / 到账 两个页签，标题栏右侧筛选
 */
public class RecordActivity extends BaseActivity {
    private TitleBar titleBar;
    /**
     * Tabs and fragments share indexes: entry 0 pairs the trade tab with RecordFragment, and entry
     * 1 pairs the settle tab with RecordGetFragment.
     */
    private TextView[] mTabs = new TextView[2];
    private BaseFragment[] mFragments = new BaseFragment[2];
    /**
     * Index of the visible tab; the filter button and onActivityResult read it to pick which
     * fragment a filter applies to.
     */
    private int mIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.title_bar);
        mTabs[0] = getViewById(R.id.tv_tab_trade);
        mTabs[1] = getViewById(R.id.tv_tab_settle);
        mFragments[0] = new RecordFragment();
        mFragments[1] = new RecordGetFragment();
        // commitNow runs the transaction synchronously, so both fragments are attached before
        // setTab runs and before any click can hide or show them.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_record, mFragments[0])
                .add(R.id.fl_record, mFragments[1])
                .hide(mFragments[1])
                .commitNow();
        setTab(0);
    }

    @Override
    protected void eventOnClick() {
        for (int i = 0; i < mTabs.length; i++) {
            final int index = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                // tag 0: 交易筛选, tag 1: 到账筛选
                Bundle extras = new Bundle();
                extras.putInt("tag", mIndex);
                goActivityForResult(RecordDateActivity.class, extras, BaseCons.RESULTCODE_RECORDDATE);
            }
        });
    }

    private void showTab(int index) {
        // Clicking the current tab again does nothing; otherwise the hide/show pair would hide the
        // very fragment it is about to show.
        if (index == mIndex) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(mFragments[mIndex]).show(mFragments[index]).commitNow();
        // setTab must run after the transaction because it overwrites mIndex, and the hide call
        // above still needs mIndex as the old index.
        setTab(index);
        // 到账记录只在第一次显示时加载
        if (index == 1) {
            ((RecordGetFragment) mFragments[1]).onShow();
        }
    }

    private void setTab(int index) {
        mIndex = index;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(getResColor(i == index ? R.color.titlebar_bg_color : R.color.gray_text_color_7));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BaseCons.RESULTCODE_RECORDDATE) {
            // The result goes only to the visible fragment, so a date filter chosen while on the
            // settle tab never reaches the trade list.
            mFragments[mIndex].onActivityResult(requestCode, resultCode, data);
        }
    }
}
