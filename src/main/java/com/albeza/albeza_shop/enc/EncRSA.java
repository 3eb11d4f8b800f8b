/*
 * Encrypts a string with RSA under the public key held in MyApplication.publicKey and returns the
 * ciphertext as Base64 text.
 */
package com.albeza.albeza_shop.enc;

import android.util.Base64;

import com.albeza.albeza_shop.app.MyApplication;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncRSA {

    /**
     * 用服务器公钥(MyApplication.publicKey，X.509 Base64)加密，结果 Base64
     */
    public static String EncPass(String text) throws Exception {
        // The key is Base64-decoded and parsed as X.509 on every call. A malformed key therefore
        // throws to each caller rather than failing once at startup.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(MyApplication.publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding caps the input at the key size in bytes minus 11, e.g. 245 UTF-8
        // bytes for a 2048-bit key; longer text makes doFinal throw. NO_WRAP keeps the Base64
        // output on one line.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
    }
}
