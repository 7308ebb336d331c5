/*
 * Decodes Base64 text, inflates it as a gzip stream and returns the result as UTF-8 text. A
 * corrupt or non-gzip payload reaches the caller as an IOException.
 */
package com.seltanor.happysignature.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class GZIPUtil {

    /**
     * The input is standard Base64 of gzip bytes; the output is the UTF-8 text.
     */
    public static String unCompress(String str) throws IOException {
        byte[] bytes = Base64.decode(str, Base64.DEFAULT);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        // All bytes are collected before decoding, so a multi-byte character split across two
        // 1024-byte reads still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
