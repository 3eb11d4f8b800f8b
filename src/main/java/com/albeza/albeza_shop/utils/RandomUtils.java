/*
 * Produces random digit strings by delegating to RealAuthPosApiBuilder.createRandom with the
 * requested length.
 */
package com.albeza.albeza_shop.utils;

import com.albeza.albeza_shop.api.RealAuthPosApiBuilder;

public class RandomUtils {

    /**
     * n 位随机数字
     */
    public static String getRandomNumbers(int num) {
        return RealAuthPosApiBuilder.createRandom(num);
    }
}
