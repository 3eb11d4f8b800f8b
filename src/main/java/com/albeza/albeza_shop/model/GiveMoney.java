/*
 * A Serializable, fully mutable record holding coupon_code and coupon_name, three time strings,
 * the verification code field, an itemType and three double amounts. Because every field is a
 * primitive or String, the whole object serializes without extra work and can be handed between
 * screens in a Bundle.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

public class GiveMoney implements Serializable {
    private int itemType;
    private int cid;
    /**
     * balance, rem and face_value are doubles. A missing key reads as 0.0, and sums can carry
     * binary fractions, e.g. 0.1 + 0.2 gives 0.30000000000000004, so displayed totals need
     * formatting.
     */
    private double balance;
    private String cancel_verification_code;
    private String coupon_code;
    private String coupon_name;
    /**
     * create_time, start_time and end_time are strings, unlike AccountDetailInfo's long
     * create_time, so date comparisons need parsing first.
     */
    private String create_time;
    private String end_time;
    private String start_time;
    private double rem;
    private double face_value;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCancel_verification_code() {
        return cancel_verification_code;
    }

    public void setCancel_verification_code(String cancel_verification_code) {
        this.cancel_verification_code = cancel_verification_code;
    }

    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public double getRem() {
        return rem;
    }

    public void setRem(double rem) {
        this.rem = rem;
    }

    public double getFace_value() {
        return face_value;
    }

    public void setFace_value(double face_value) {
        this.face_value = face_value;
    }
}
