/*
 * Shows the profit wallet from static state in ProfitUtil: balance and the datas list. initView
 * draws the cached values at once, then calls ProfitUtil.profitListApi. A local broadcast with
 * action "com.cn.albeza.profit" runs showProfit again, so the screen redraws whenever that action
 * is sent while it is alive. The withdraw button opens WithMoneyActivity with the current balance,
 * and the title bar's right button opens RecordProfitActivity.
 */
package com.albeza.albeza_shop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.ProfitAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.ProfitUtil;
import com.albeza.shop_library.view.TitleBar;

/**
 * 收益钱包：收益余额和分润列表（ProfitUtil缓存），可提现和查看收益明细
 */
public class ProfitMoneyActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_balance;
    private TextView tv_empty;
    private ProfitAdapter adapter;

    /**
     * The intent's content is ignored; any broadcast on the registered action simply redraws from
     * ProfitUtil.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showProfit();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profit_money;
    }

    @Override
    protected void initView() {
        // Registered in initView and removed in onDestroy, so redraws happen only while this
        // activity exists.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, new IntentFilter("com.cn.albeza.profit"));
        tv_balance = getViewById(R.id.tv_balance);
        tv_empty = getViewById(R.id.tv_empty);
        adapter = new ProfitAdapter(mContext);
        ((ListView) getViewById(R.id.listView)).setAdapter(adapter);
        // Cached values are shown first so the screen is not blank while the refresh runs.
        showProfit();
        // This screen does not read the refresh result directly; it only redraws from ProfitUtil
        // when the broadcast arrives.
        ProfitUtil.profitListApi();
    }

    @Override
    protected void eventOnClick() {
        // The activity is the listener itself, and its onClick does not check which view was
        // clicked.
        getViewById(R.id.btn_withdraw).setOnClickListener(this);
        ((TitleBar) getViewById(R.id.title_bar)).setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(RecordProfitActivity.class);
            }
        });
    }

    private void showProfit() {
        tv_balance.setText(MathUtil.twoNumber(ProfitUtil.balance));
        adapter.setList(ProfitUtil.datas);
        // The empty text shows exactly when ProfitUtil.datas has no entries.
        tv_empty.setVisibility(ProfitUtil.datas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        Bundle extras = new Bundle();
        // The balance is passed on as the raw ProfitUtil string, not the formatted text shown
        // here.
        extras.putString("balance", ProfitUtil.balance);
        goActivity(WithMoneyActivity.class, extras);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView, on the same LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }
}
