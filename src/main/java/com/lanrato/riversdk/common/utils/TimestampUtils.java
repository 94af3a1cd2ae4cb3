/*
 * Gives the current Unix time in whole seconds, as a decimal string.
 */
package com.lanrato.riversdk.common.utils;

public class TimestampUtils {

    /**
     * Seconds since the epoch, as text.
     */
    public static String getCurrentTimestamp() {
        // Integer division drops the milliseconds: 1234567 ms gives "1234".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getTimestamp() {
        return getCurrentTimestamp();
    }
}
