/*
 * Serializable profit entry whose source, time and amount stay raw strings that nothing here
 * parses or checks.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

public class MerchantOutProfit implements Serializable {
    private String profit_source;
    private String create_time;
    private String amount;

    public String getProfit_source() {
        return profit_source;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getAmount() {
        return amount;
    }
}
