/*
 * Shows one income record, passed as a serializable MerchantProfit under "tag", in the shared
 * profit-info layout with its own title.
 */
package com.albeza.albeza_shop.activity;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.MerchantProfit;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.view.LeftRightText;
import com.albeza.shop_library.view.TitleBar;

/**
 * 收入详情
 */
public class ProfitInInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profit_info;
    }

    @Override
    protected void initView() {
        // The "tag" extra must hold a MerchantProfit; any other type makes this cast throw.
        MerchantProfit profit = (MerchantProfit) bundle.getSerializable("tag");
        ((TitleBar) getViewById(R.id.title_bar)).setTitleText("收入详情");
        ((LeftRightText) getViewById(R.id.lrt_source)).setRightText(profit.getProfit_source());
        ((LeftRightText) getViewById(R.id.lrt_amount)).setRightText("+" + MathUtil.twoNumber(profit.getMerchant_profit()));
        ((LeftRightText) getViewById(R.id.lrt_time)).setRightText(profit.getCreate_time());
    }

    @Override
    protected void eventOnClick() {
    }
}
