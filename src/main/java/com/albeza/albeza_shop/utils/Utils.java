/*
 * Generates a random UUID as 32 hex characters with the hyphens stripped.
 */
package com.albeza.albeza_shop.utils;

import java.util.UUID;

public class Utils {

    /**
     * 图形验证码的 key
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
