/*
 * Masks card, ID and phone numbers for display and checks 18-character ID numbers against their
 * final check character. Masking keeps a head and a tail and replaces each middle character with
 * an asterisk; text too short to mask comes back unchanged.
 */
package com.albeza.albeza_shop.utils;

import android.text.TextUtils;

/**
 * 卡号、身份证号、手机号脱敏及身份证校验
 */
public class CardTools {
    private static CardTools mInstance;
    /**
     * Weight for each of the first 17 digits, by position.
     */
    private static final int[] ID_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Check characters, indexed by the weighted sum modulo 11.
     */
    private static final String ID_CHECK = "10X98765432";

    /**
     * checkCard is an instance method, so callers reach it through this shared instance.
     */
    public static synchronized CardTools getInstance() {
        if (mInstance == null) {
            mInstance = new CardTools();
        }
        return mInstance;
    }

    /**
     * 前6后4，例 6222021234567890123 -> 622202*********0123
     */
    public static String hideCardNumWithStar(String cardNo) {
        return hide(cardNo, 6, 4);
    }

    /**
     * Keeps the first 4 and last 4 characters, so an 18-character ID shows 4 characters, 10 stars
     * and 4 characters.
     */
    public static String hideIdCardNumWithStar(String idNo) {
        return hide(idNo, 4, 4);
    }

    public static String hidePhoneNumWithStar(String phone) {
        return Util.getHideText(phone);
    }

    private static String hide(String text, int head, int tail) {
        // Null gives an empty string; text of head+tail characters or fewer (10 for a card) is
        // returned as is.
        if (TextUtils.isEmpty(text) || text.length() <= head + tail) {
            return text == null ? "" : text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, head));
        // The number of stars equals length minus head minus tail.
        for (int i = head + tail; i < text.length(); i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - tail)).toString();
    }

    /**
     * 校验18位身份证号（含校验位），不合法返回 true
     */
    public boolean checkCard(String idNo) {
        // Format check first: exactly 17 digits followed by a digit, X or x; anything else counts
        // as invalid.
        if (idNo == null || !idNo.matches("\\d{17}[0-9Xx]")) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * ID_WEIGHT[i];
        }
        // Lowercase x is accepted by upper-casing; a weighted sum of 189 gives 189 % 11 = 2, so
        // the last character must be X.
        return Character.toUpperCase(idNo.charAt(17)) != ID_CHECK.charAt(sum % 11);
    }
}
