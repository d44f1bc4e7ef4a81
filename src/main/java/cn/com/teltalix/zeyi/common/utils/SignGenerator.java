/*
 * Computes a request signature from a parameter map and a secret.
 */
package cn.com.teltalix.zeyi.common.utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature: MD5 (lower-case hex) of the parameters sorted by name as
 * "k1=v1&k2=v2…" followed by the secret.
 */
public class SignGenerator {

    public static String createSign(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        // A TreeMap sorts keys in natural String order, so the caller's map order does not matter.
        // For example, {b=2, a=1} with secret s hashes "a=1&b=2s".
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is written as empty, giving "k=".
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        // A null secret adds nothing, so the signature covers the parameters alone.
        sb.append(secret == null ? "" : secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps every byte to two hex digits; for example, -1 prints as
                // "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the result is "", the same sign value an unsigned call carries.
            return "";
        }
    }
}
