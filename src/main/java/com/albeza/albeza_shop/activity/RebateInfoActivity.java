/*
 * Shows one gift-coupon record from a GiveMoney passed under "tag": name, code, the money amounts
 * formatted by MathUtil.twoNumber, creation time and validity range. Each value goes to the
 * right-hand text of a LeftRightText row through setRight.
 */
package com.albeza.albeza_shop.activity;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.GiveMoney;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.shop_library.view.LeftRightText;

/**
 * 赠送记录详情
 */
public class RebateInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rebate_info;
    }

    @Override
    protected void initView() {
        GiveMoney giveMoney = (GiveMoney) bundle.getSerializable("tag");
        setRight(R.id.lrt_name, giveMoney.getCoupon_name());
        setRight(R.id.lrt_code, giveMoney.getCancel_verification_code());
        setRight(R.id.lrt_face, MathUtil.twoNumber(giveMoney.getFace_value()));
        setRight(R.id.lrt_used, MathUtil.twoNumber(giveMoney.getRem()));
        setRight(R.id.lrt_balance, MathUtil.twoNumber(giveMoney.getBalance()));
        setRight(R.id.lrt_create, giveMoney.getCreate_time());
        setRight(R.id.lrt_valid, day(giveMoney.getStart_time()) + " 至 " + day(giveMoney.getEnd_time()));
    }

    /**
     * Casts each id to LeftRightText, so every id passed in must belong to that view type.
     */
    private void setRight(int id, String text) {
        ((LeftRightText) getViewById(id)).setRightText(text);
    }

    /**
     * Keeps the first 10 characters, e.g. "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd". Null or
     * shorter values are returned unchanged, so a null end prints as "null".
     */
    private String day(String time) {
        return time != null && time.length() >= 10 ? time.substring(0, 10) : time;
    }

    @Override
    protected void eventOnClick() {
    }
}
