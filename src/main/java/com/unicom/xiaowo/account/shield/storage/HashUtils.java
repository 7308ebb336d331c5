/*
 * Produces a fixed-length text digest. The only checked failure, a missing SHA-256 provider, is
 * rethrown unchecked, since every Java platform must supply SHA-256.
 */
package com.unicom.xiaowo.account.shield.storage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    // SHA-256 of the UTF-8 bytes, as 64 lower-case hex digits.
    public static String hash(String src) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(src.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a signed byte as two unsigned digits, e.g. -1 gives ff and 10 gives
                // 0a, so a leading zero is never dropped.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
