/*
 * Does string-in, string-out decimal arithmetic on BigDecimal, so amounts avoid binary
 * floating-point error. Unparseable or null inputs are treated as zero instead of throwing.
 * Results use plain notation without exponents.
 */
package com.albeza.albeza_shop.utils;

import java.math.BigDecimal;

/**
 * 金额计算，全部按 BigDecimal 计算
 */
public class MathUtil {

    /**
     * 保留两位小数（四舍五入），非数字返回 0.00
     */
    public static String twoNumber(String value) {
        try {
            // Rounds half up to two places: "2.345" gives "2.35" and "3" gives "3.00".
            return new BigDecimal(value.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (Exception e) {
            return "0.00";
        }
    }

    /**
     * Goes through String.valueOf, so the double's decimal text is what gets rounded: 0.125 gives
     * "0.13".
     */
    public static String twoNumber(double value) {
        return twoNumber(String.valueOf(value));
    }

    /**
     * Double parsing accepts forms BigDecimal rejects, such as "NaN" or "1f"; such values pass
     * here yet become "0.00" in twoNumber.
     */
    public static boolean isDouble(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String add(String v1, String v2) {
        // The scale follows the inputs: "1.10" + "1" gives "2.10".
        return toDecimal(v1).add(toDecimal(v2)).toPlainString();
    }

    public static String subtract(String v1, String v2) {
        return toDecimal(v1).subtract(toDecimal(v2)).toPlainString();
    }

    public static String multiply(String v1, String v2) {
        // The result's scale is the sum of the input scales: "1.5" × "2.25" gives "3.375".
        return toDecimal(v1).multiply(toDecimal(v2)).toPlainString();
    }

    /**
     * 向上取整
     */
    public static String MathCeilValue(String value) {
        // Rounds toward positive infinity: "2.1" gives "3" and "-2.1" gives "-2".
        return toDecimal(value).setScale(0, BigDecimal.ROUND_CEILING).toPlainString();
    }

    private static BigDecimal toDecimal(String value) {
        try {
            // trim lets padded input parse; null throws and falls through to zero.
            return new BigDecimal(value.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
}
