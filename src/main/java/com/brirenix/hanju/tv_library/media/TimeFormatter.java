/*
 * Turns a play position or length in milliseconds into clock text.
 */
package com.brirenix.hanju.tv_library.media;

/**
 * Formats a time in ms as mm:ss, or hh:mm:ss from one hour up.
 */
public class TimeFormatter {

    public static String format(int ms) {
        // Negative input counts as 0 and partial seconds are dropped: 3,725,400 ms gives 01:02:05,
        // 59,999 ms gives 00:59.
        int s = Math.max(ms, 0) / 1000;
        return s >= 3600 ? String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format("%02d:%02d", s / 60, s % 60);
    }
}
