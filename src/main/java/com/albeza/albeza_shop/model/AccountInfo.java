/*
 * One transaction row with an id, pay method, date, double amount and int flag. Date, amount and
 * flag have setters so callers can adjust a row after parsing, while id and pay method stay as
 * received.
 */
package com.albeza.albeza_shop.model;

public class AccountInfo {
    private String id;
    private String pay_method;
    private String trans_date;
    /**
     * A double, so a missing key reads as 0.0 rather than null.
     */
    private double money;
    private int flag;

    public String getId() {
        return id;
    }

    public String getPay_method() {
        return pay_method;
    }

    public String getTrans_date() {
        return trans_date;
    }

    public void setTrans_date(String trans_date) {
        this.trans_date = trans_date;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
