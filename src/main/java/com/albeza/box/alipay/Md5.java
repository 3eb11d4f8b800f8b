/*
 * Forwards MD5 encoding to the shop module's Md5 class.
 */
package com.albeza.box.alipay;

public class Md5 {

    public static String encode(String str) {
        return com.albeza.albeza_shop.enc.Md5.encode(str);
    }
}
