/*
 * Encrypts and decrypts strings with AES in CBC mode. The key is the MD5 digest of a key string,
 * and a random 16-byte IV is stored in front of the ciphertext. encrypt returns Base64 of IV plus
 * ciphertext without line breaks. decrypt reverses this with the same key string and returns an
 * empty string instead of throwing.
 */
package com.albeza.albeza_shop.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存密码用：AES/CBC/PKCS5Padding，密钥为 key 的 MD5，密文 = Base64(IV + 密文)
 */
public class AESUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String key, String text) throws GeneralSecurityException {
        // A fresh IV on each call means the same text and key give different output each time.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(key), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(text.getBytes(UTF8));
        // Bytes 0–15 hold the IV and the ciphertext follows; a 5-byte text pads to one 16-byte
        // block, giving 32 bytes before Base64.
        byte[] out = new byte[iv.length + data.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(data, 0, out, iv.length, data.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * 解密失败或参数为空返回空串
     */
    public static String decrypt(String key, String text) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 decoded bytes are the IV; shorter input throws and yields an empty
            // string.
            cipher.init(Cipher.DECRYPT_MODE, getKey(key), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec getKey(String key) throws GeneralSecurityException {
        // MD5 yields 16 bytes, so the key is AES-128 whatever the length of the key string.
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8)), "AES");
    }
}
