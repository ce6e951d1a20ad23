package com.ad4screen.sdk.common;

public final class NumberUtils {

    private NumberUtils() {
    }

    /** The number in the text, or the default when the text is null or not a number. */
    public static int parseInt(String text, int defaultValue) {
        try {
            // Trimmed, so " 42 " gives 42. Values out of int range, such as "3000000000", give the
            // default.
            return text == null ? defaultValue : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String text, long defaultValue) {
        try {
            return text == null ? defaultValue : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
