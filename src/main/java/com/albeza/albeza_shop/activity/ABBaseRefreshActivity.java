/*
 * Gives list screens a shared frame: subclasses supply the adapter, the title and the two
 * data-loading hooks, while this class wires the views from ab_refresh_listview and forwards the
 * swipe layout's refresh and load events to onMyRefresh and onLoadMore. initView looks up the
 * views and attaches the adapter. eventOnClick registers the listeners on mSwipeLayout, so
 * initView must have run first. When a subclass's data arrives, it calls checkoutRefreshIsOver to
 * stop whichever indicator is spinning.
 */
package com.albeza.albeza_shop.activity;

import android.widget.AdapterView;
import android.widget.ListView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.view.TitleBar;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

/**
 * A titled list with pull-to-refresh (onMyRefresh) and load-more (onLoadMore). Layouts of
 * subclasses hold a TitleBar (title_bar or titleBar), the SwipeRefreshLayout id_swipe_ly and the
 * ListView listView.
 */
public abstract class ABBaseRefreshActivity<T> extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {
    protected TitleBar titleBar;
    protected SwipeRefreshLayout mSwipeLayout;
    protected ListView listView;
    /**
     * The instance the ListView shows; initView calls getListAdapter only once, so any adapter it
     * returns afterwards is never attached.
     */
    protected ABBaseAdapter<T> listAdapter;

    public abstract ABBaseAdapter<T> getListAdapter();

    public abstract String getTitleString();

    public abstract void onMyRefresh();

    public abstract void onLoadMore();

    @Override
    protected int getLayoutId() {
        return R.layout.ab_refresh_listview;
    }

    @Override
    protected void initView() {
        // Layouts name the title bar either title_bar or titleBar, so both ids are tried; if
        // neither exists, titleBar stays null and setting the title is skipped.
        titleBar = getViewById(R.id.title_bar);
        if (titleBar == null) {
            titleBar = getViewById(R.id.titleBar);
        }
        mSwipeLayout = getViewById(R.id.id_swipe_ly);
        listView = getViewById(R.id.listView);
        listAdapter = getListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        String title = getTitleString();
        if (titleBar != null) {
            titleBar.setTitleText(title);
        }
    }

    @Override
    protected void eventOnClick() {
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeLayout.setLoadNoFull(false);
    }

    @Override
    public void onRefresh() {
        onMyRefresh();
    }

    @Override
    public void onLoad() {
        onLoadMore();
    }

    /**
     * 结束下拉刷新或者上拉加载
     */
    public void checkoutRefreshIsOver() {
        // Only one indicator is cleared per call: while a refresh is showing, a load indicator is
        // left as it is.
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        } else if (mSwipeLayout.isLoading()) {
            mSwipeLayout.setLoading(false);
        }
    }
}
