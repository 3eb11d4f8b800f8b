/*
 * Checks amount strings against a two-decimal format and parses numbers, falling back to zero.
 */
package com.albeza.albeza_shop.utils;

public class MoneyTools {

    /**
     * 金额格式：整数或最多两位小数
     */
    public static boolean isAmount(String money) {
        // Accepts 12, 12. and 12.50; rejects 12.345, -1 and .5.
        return money != null && money.matches("^\\d+(\\.\\d{0,2})?$");
    }

    public static double string2Double(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            // Null, empty or non-numeric input ends here as 0.
            return 0;
        }
    }
}
