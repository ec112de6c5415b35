package com.telmevia.adas.utils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures for the app server.
 */
public class SignatureUtils {

    /**
     * HMAC-SHA256, as lower-case hex, of the path, then the parameters sorted by name as
     * "k=v" joined by '&' (none when params is null or empty), then the timestamp.
     */
    public static String doHmacSHA2(String path, Map<String, Object> params, String secret, String timestamp) {
        StringBuilder sb = new StringBuilder(path == null ? "" : path);
        if (params != null && !params.isEmpty()) {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, Object> e : new TreeMap<String, Object>(params).entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(e.getKey()).append('=').append(e.getValue());
            }
            sb.append(query);
        }
        sb.append(timestamp);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return StringUtils.bytesToHexString(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)))
                    .toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }
}
