/*
 * Produces four-digit random strings, zero-padded, e.g. 42 becomes "0042".
 */
package com.albeza.box.alipay;

import java.util.Random;

public class StringChange {

    private static final Random RANDOM = new Random();

    // 4位随机数字
    public static String get4Random() {
        return String.format("%04d", RANDOM.nextInt(10000));
    }
}
