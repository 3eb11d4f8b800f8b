/*
 * Hashes the UTF-8 bytes of a string with MD5 and renders the digest as lowercase hexadecimal.
 */
package com.albeza.albeza_shop.enc;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    /**
     * UTF-8 字节的 MD5，32位小写十六进制
     */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes exactly two digits, high nibble first. The 0xf masks stop
                // negative bytes from sign-extending. For example, byte 0x0A gives "0a", so
                // leading zeros are kept and the result is always 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform, so this branch only wraps an
            // unexpected failure as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
