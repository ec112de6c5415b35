package com.telmevia.adas.utils;

import java.util.regex.Pattern;

/**
 * String checks used across the app.
 */
public class StringUtils {

    /** A mainland mobile number: 11 digits starting with 1 and a 3-9 network digit. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean isEquals(String actual, String expected) {
        return actual == null ? expected == null : actual.equals(expected);
    }

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** Upper-case hex, two digits per byte with no separator; null gives null. */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
