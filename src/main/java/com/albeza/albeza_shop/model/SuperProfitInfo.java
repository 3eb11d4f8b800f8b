/*
 * Read-only row of six strings: share status, profit flag, profit, transaction amount, mobile and
 * date. Flags and amounts both stay text, so isProfit needs string comparison rather than a
 * boolean test.
 */
package com.albeza.albeza_shop.model;

public class SuperProfitInfo {
    private String shareStatus;
    private String isProfit;
    private String profit;
    private String transAmount;
    private String mobile;
    private String dateStr;

    public String getShareStatus() {
        return shareStatus;
    }

    public String getIsProfit() {
        return isProfit;
    }

    public String getProfit() {
        return profit;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDateStr() {
        return dateStr;
    }
}
