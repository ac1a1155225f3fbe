/*
 * Helpers for timestamps, gzip compression and signing a request body with HMAC-SHA256.
 */
package com.drateno.utils.common;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtils {

    /**
     * Current time in milliseconds.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(text.getBytes(StandardCharsets.UTF_8));
        // close must come before toByteArray, because closing writes the gzip trailer; without it
        // the output is incomplete.
        gzip.close();
        return out.toByteArray();
    }

    /**
     * The GameAnalytics REST API's Authorization value: Base64 of the HMAC-SHA256 of body, keyed
     * by secretKey.
     */
    public static String getAuthorization(String secretKey, byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key is the UTF-8 bytes of secretKey.
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // NO_WRAP keeps the Base64 text on one line so it fits in a single header value.
            return Base64.encodeToString(mac.doFinal(body), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A GeneralSecurityException is rethrown unchecked, so callers never see a checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
