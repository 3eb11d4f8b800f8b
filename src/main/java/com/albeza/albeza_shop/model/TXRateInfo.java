/*
 * Serializable rate set held as BigDecimal values, which keeps exact decimal precision. Only
 * singleMinAmount can be replaced after population, and any field may be null.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class TXRateInfo implements Serializable {
    private BigDecimal rate;
    private BigDecimal singleFee;
    private BigDecimal singleMinAmount;

    public BigDecimal getRate() {
        return rate;
    }

    public BigDecimal getSingleFee() {
        return singleFee;
    }

    public BigDecimal getSingleMinAmount() {
        return singleMinAmount;
    }

    public void setSingleMinAmount(BigDecimal singleMinAmount) {
        this.singleMinAmount = singleMinAmount;
    }
}
