/*
 * Encrypts and decrypts text with AES. Both directions build a fresh cipher on each call and take
 * the key from getKey, and they pair UTF-8 text with Base64 cipher text, so
 * aesDecrypt(aesEncrypt(s, k), k) gives back s. Any failure, such as cipher text whose length is
 * not a multiple of 16 bytes, comes out as an unchecked RuntimeException.
 */
package com.seltanor.happysignature.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding. The key is the UTF-8 bytes of the key text, padded with zeros or cut to
 * 16 bytes. Cipher text is standard Base64 without line breaks.
 */
public class AESUtil {

    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    public static String aesEncrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
            byte[] bytes = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String aesDecrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, getKey(key));
            byte[] bytes = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static SecretKeySpec getKey(String key) {
        // Arrays.copyOf pads or truncates. A 5-byte key gets 11 trailing zero bytes and a 20-byte
        // key keeps its first 16, so the key is always 128 bits.
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }
}
