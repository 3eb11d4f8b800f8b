/*
 * Serializable, mutable record of one coupon use: coupon number, used time, tid, type,
 * cancelVerificationType and a numeric used balance.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

public class UseDetails implements Serializable {
    private String couponNo;
    private String usedTime;
    private String tid;
    private String type;
    private String cancelVerificationType;
    /**
     * A double, so it defaults to 0.0 and cannot be null, unlike the BigDecimal amounts in
     * TXRateInfo.
     */
    private double usedbalance;

    public String getCouponNo() {
        return couponNo;
    }

    public void setCouponNo(String couponNo) {
        this.couponNo = couponNo;
    }

    public String getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(String usedTime) {
        this.usedTime = usedTime;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Write-only here; the value stays on the object and goes with it when serialized.
     */
    public void setCancelVerificationType(String cancelVerificationType) {
        this.cancelVerificationType = cancelVerificationType;
    }

    public double getUsedbalance() {
        return usedbalance;
    }

    public void setUsedbalance(double usedbalance) {
        this.usedbalance = usedbalance;
    }
}
