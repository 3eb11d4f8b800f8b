package com.albeza.box.alipay;

import java.nio.charset.Charset;

public class DeviceUtil {

    // 字符串 -> 字节的hex
    public static String convertStringToHex(String str) {
        StringBuilder sb = new StringBuilder();
        for (byte b : str.getBytes(Charset.forName("UTF-8"))) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    // 金额(分)左补0到12位
    public static String getFormatMoney(String fen) {
        StringBuilder sb = new StringBuilder(fen);
        while (sb.length() < 12) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
