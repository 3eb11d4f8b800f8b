/*
 * Converts between byte arrays, hex strings and UTF-8 text. The remaining helpers are thin
 * wrappers over hexToBytes, bytesToHex and the two UTF-8 conversions.
 */
package com.cylalix.yifubao.api.utils;

import java.nio.charset.Charset;

public class HexUtils {

    private static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * Null gives an empty string. Output is uppercase with two digits per byte, e.g. {0x0A, -1}
     * gives 0AFF.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        // Reads pairs of characters in either case. An odd trailing character is ignored, and a
        // pair that is not hex throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String stringToHex(String str) {
        return bytesToHex(str.getBytes(CHARSET));
    }

    public static String hexToString(String hex) {
        return new String(hexToBytes(hex), CHARSET);
    }

    // pn号为ASCII的hex串
    public static String convertDevicePn(String pn) {
        return hexToString(pn).trim();
    }

    public static String devicePnKey(String pn) {
        return convertDevicePn(pn);
    }

    public static byte[] toBytes(String hex) {
        return hexToBytes(hex);
    }

    public static String convertMacData(String macData) {
        return stringToHex(macData);
    }
}
