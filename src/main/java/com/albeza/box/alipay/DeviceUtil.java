/*
 * Static helpers for device commands: hex-encoding text through HexUtils and padding amounts.
 */
package com.albeza.box.alipay;

import com.cylalix.yifubao.api.utils.HexUtils;

public class DeviceUtil {

    // 字符串 -> 字节的hex
    public static String convertStringToHex(String str) {
        return HexUtils.stringToHex(str);
    }

    // 金额(分)左补0到12位
    public static String getFormatMoney(String fen) {
        StringBuilder sb = new StringBuilder(fen);
        // Left-pads with zeros, e.g. "150" becomes "000000000150"; input already 12 or more
        // characters is returned unchanged.
        while (sb.length() < 12) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
