/*
 * Computes withdrawal fees as a percentage of the amount plus a flat charge.
 */
package com.albeza.albeza_shop.utils;

import com.albeza.albeza_shop.model.TXRateInfo;

import java.math.BigDecimal;

public class RateUtils {

    /**
     * 提现手续费 = 金额 × rate% + singleFee，保留两位小数；无费率信息返回 null
     */
    public static BigDecimal txRate(TXRateInfo info, BigDecimal amount) {
        if (info == null || amount == null) {
            return null;
        }
        BigDecimal fee = BigDecimal.ZERO;
        if (info.getRate() != null) {
            // Dividing by 100 always gives a terminating decimal, so no rounding mode is needed
            // yet. Example: 1000 × 0.6 / 100 = 6, plus a single fee of 2, gives 8.00.
            fee = fee.add(amount.multiply(info.getRate()).divide(new BigDecimal(100)));
        }
        if (info.getSingleFee() != null) {
            fee = fee.add(info.getSingleFee());
        }
        return fee.setScale(2, BigDecimal.ROUND_HALF_UP);
    }
}
