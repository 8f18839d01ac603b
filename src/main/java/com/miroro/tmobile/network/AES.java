/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * Base64 text. The constructor derives a key and IV once from the passphrase, and every call
 * reuses them. Each call re-initializes the single shared Cipher, so one instance must not be used
 * by two threads at once.
 */
package com.miroro.tmobile.network;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    private SecretKeySpec keyspec = null;
    private IvParameterSpec ivspec = null;
    private Cipher cipher = null;

    public AES(String key) throws Exception {

        initKeySpec(key);

        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    public String encryptToBase64(String message) throws Exception {

        cipher.init(Cipher.ENCRYPT_MODE, this.keyspec, this.ivspec);
        byte[] plainText = message.getBytes("UTF-8");
        byte[] encryptBytes = cipher.doFinal(plainText);
        // Flag 0 is Base64.DEFAULT, which wraps long output into lines and ends with a newline;
        // decryptFromBase64 decodes with the same flag.
        return new String(Base64.encode(encryptBytes,0));
    }

    public String decryptFromBase64(String base64Message) throws Exception {
        cipher.init(Cipher.DECRYPT_MODE, this.keyspec, this.ivspec);
        byte[] decryptBytes = Base64.decode(base64Message, 0);
        byte[] plainText = cipher.doFinal(decryptBytes);
        // Decoding and decryption errors reach the caller as Exception; nothing is caught here.
        return new String(plainText, "UTF-8");
    }

    // key and IV are both derived from SHA-512(key bytes + key length)
    private void initKeySpec(String key) throws Exception {
        byte[] keyBytes = key.getBytes("UTF-8");
        // key.length() counts UTF-16 chars, not bytes: "abc" hashes the bytes of "abc3", while a
        // key of two Korean syllables hashes its six UTF-8 bytes plus "2".
        byte[] lengthBytes = Integer.toString(key.length()).getBytes("UTF-8");
        byte[] baseBytes = new byte[keyBytes.length + lengthBytes.length];
        System.arraycopy(keyBytes, 0, baseBytes, 0, keyBytes.length);
        System.arraycopy(lengthBytes, 0, baseBytes, keyBytes.length, lengthBytes.length);

        MessageDigest digester = MessageDigest.getInstance("SHA-512");
        // SHA-512 yields 64 bytes: bytes 0–31 become the 256-bit AES key, bytes 32–47 the IV, and
        // bytes 48–63 are not used.
        byte[] keyIvBytes = digester.digest(baseBytes);

        byte[] keyBytesForKey = new byte[32];
        byte[] keyBytesForIv = new byte[16];

        System.arraycopy(keyIvBytes, 0, keyBytesForKey, 0, 32);
        System.arraycopy(keyIvBytes, 32, keyBytesForIv, 0, 16);
        this.keyspec = new SecretKeySpec(keyBytesForKey, "AES");
        this.ivspec = new IvParameterSpec(keyBytesForIv);
    }

}
