/*
 * Serializable profit entry with source, creation time and profit amount as unparsed strings;
 * ProfitInfo extends it without adding fields.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

public class MerchantProfit implements Serializable {
    private String profit_source;
    private String create_time;
    private String merchant_profit;

    public String getProfit_source() {
        return profit_source;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getMerchant_profit() {
        return merchant_profit;
    }
}
