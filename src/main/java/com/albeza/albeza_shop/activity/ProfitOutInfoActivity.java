/*
 * Shows one withdrawal record, passed as a serializable MerchantOutProfit under "tag", in the
 * shared profit-info layout with a withdrawal title and the amount prefixed with "-".
 */
package com.albeza.albeza_shop.activity;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.MerchantOutProfit;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.view.LeftRightText;
import com.albeza.shop_library.view.TitleBar;

/**
 * 提现详情
 */
public class ProfitOutInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profit_info;
    }

    @Override
    protected void initView() {
        // The "tag" extra must hold a MerchantOutProfit; any other type makes this cast throw.
        MerchantOutProfit profit = (MerchantOutProfit) bundle.getSerializable("tag");
        ((TitleBar) getViewById(R.id.title_bar)).setTitleText("提现详情");
        ((LeftRightText) getViewById(R.id.lrt_source)).setRightText(profit.getProfit_source());
        ((LeftRightText) getViewById(R.id.lrt_amount)).setRightText("-" + MathUtil.twoNumber(profit.getAmount()));
        ((LeftRightText) getViewById(R.id.lrt_time)).setRightText(profit.getCreate_time());
    }

    @Override
    protected void eventOnClick() {
    }
}
