/*
 * Mutable transaction record with fourteen fields, thirteen strings plus an int flag, each with a
 * setter. It has no JsonHeader parent, and apart from the flag it stores every value as text,
 * including dates and amounts.
 */
package com.albeza.albeza_shop.model;

public class RecordInfo {
    /**
     * A primitive int, so an unset record reports 0 rather than null.
     */
    private int flag;
    private String id;
    private String trans_date;
    /**
     * t0Money and t1Money are separate string amounts, each set on its own; nothing keeps them
     * consistent with trans_amount.
     */
    private String t0Money;
    private String t1Money;
    /**
     * A string here, whereas RecordDetailInfo holds trans_time as a long, so values cannot pass
     * between the two without conversion.
     */
    private String trans_time;
    private String trans_amount;
    private String pay_method;
    private String settlement_method;
    private String settle_status_n;
    private String isZJX;
    private String remark;
    private String order_no;
    private String settle_status;

    public int getFlag() {
        return flag;
    }

    /**
     * Setters assign directly with no validation, so null or empty strings are stored as given.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTrans_date() {
        return trans_date;
    }

    public void setTrans_date(String trans_date) {
        this.trans_date = trans_date;
    }

    public String getT0Money() {
        return t0Money;
    }

    public void setT0Money(String t0Money) {
        this.t0Money = t0Money;
    }

    public String getT1Money() {
        return t1Money;
    }

    public void setT1Money(String t1Money) {
        this.t1Money = t1Money;
    }

    public String getTrans_time() {
        return trans_time;
    }

    public void setTrans_time(String trans_time) {
        this.trans_time = trans_time;
    }

    public String getTrans_amount() {
        return trans_amount;
    }

    public void setTrans_amount(String trans_amount) {
        this.trans_amount = trans_amount;
    }

    public String getPay_method() {
        return pay_method;
    }

    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public String getSettlement_method() {
        return settlement_method;
    }

    public void setSettlement_method(String settlement_method) {
        this.settlement_method = settlement_method;
    }

    public String getSettle_status_n() {
        return settle_status_n;
    }

    public void setSettle_status_n(String settle_status_n) {
        this.settle_status_n = settle_status_n;
    }

    public String getIsZJX() {
        return isZJX;
    }

    public void setIsZJX(String isZJX) {
        this.isZJX = isZJX;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setSettle_status(String settle_status) {
        this.settle_status = settle_status;
    }
}
