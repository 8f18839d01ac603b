/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, returning Base64. AES_Encode
 * turns UTF-8 text into Base64 ciphertext, and AES_Decode reverses that. Both build their Cipher
 * through cipher(), which uses the key's UTF-8 bytes as the key and their first 16 bytes as the
 * IV.
 */
package com.miroro.tmobile;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5 암복호화. 키는 32자, IV는 키의 앞 16바이트, 결과는 Base64 문자열.
 */
public class AES256Cipher {

    public static String AES_Encode(String plain, String key) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public static String AES_Decode(String cipherText, String key) throws Exception {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key must be 16, 24 or 32 bytes for AES, and at least 16 bytes for the IV slice. A
        // 32-character ASCII key gives AES-256.
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes, 0, 16));
        return cipher;
    }
}
