/*
 * Null-tolerant string checks, plus two formatters: an MD5-based file name for a URL and a
 * readable byte size.
 */
package com.brirenix.hanju.tv_library.utils;

import java.security.MessageDigest;
import java.util.Locale;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // Whitespace-only text counts as blank, so "  " is blank but not empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSame(String a, String b) {
        return isEqual(a, b);
    }

    /** A stable file name for a URL: the hex MD5 of its text. */
    public static String toFileName(String url) {
        try {
            // The URL must be non-null; the 16 digest bytes give a 32-character lower-case hex
            // name.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff makes a negative byte print as two digits, e.g. -1 as ff.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }

    /** A byte count as B, K, M or G with one decimal. */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String units = "KMG";
        double value = size;
        int unit = -1;
        // Division stops at G, so larger sizes stay in gigabytes. E.g. 1536 divides once to 1.5
        // and prints as 1.5K.
        while (value >= 1024 && unit < units.length() - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%c", value, units.charAt(unit));
    }
}
