/*
 * Read-only record with no JsonHeader parent, holding a settlement amount, creation time, status
 * and correction as unparsed strings.
 */
package com.albeza.albeza_shop.model;

public class TXInfo {
    private String settle_amount;
    private String create_time;
    private String settle_status;
    private String correction;

    public String getSettle_amount() {
        return settle_amount;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getSettle_status() {
        return settle_status;
    }

    public String getCorrection() {
        return correction;
    }
}
