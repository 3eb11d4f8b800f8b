/*
 * Read-only record of eight string fields: an id, coupon name, amount, effective days, explanation
 * and sellout, plus two recharge counts. The class never assigns them, and even amounts and day
 * counts stay text, so callers parse numbers and handle null themselves.
 */
package com.albeza.albeza_shop.model;

public class Recharge {
    private String id;
    private String coupon_name;
    private String coupon_amount;
    private String effective_days;
    private String coupon_explain;
    private String coupon_sellout;
    private String count_recharge;
    private String gift_recharge;

    public String getId() {
        return id;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public String getCoupon_amount() {
        return coupon_amount;
    }

    public String getEffective_days() {
        return effective_days;
    }

    public String getCoupon_explain() {
        return coupon_explain;
    }

    public String getCoupon_sellout() {
        return coupon_sellout;
    }

    public String getCount_recharge() {
        return count_recharge;
    }

    public String getGift_recharge() {
        return gift_recharge;
    }
}
