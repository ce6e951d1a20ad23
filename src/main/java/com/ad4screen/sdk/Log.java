/*
 * Wraps android.util.Log and writes every message under one tag. internal logs at verbose level,
 * and debug, info, warn and error log at their matching levels. The overloads that take a
 * Throwable pass its stack trace along.
 */
package com.ad4screen.sdk;

/**
 * SDK logging, written to the Android log under the tag "A4S".
 */
public final class Log {

    private static final String TAG = "A4S";

    /**
     * No instances; every method is static.
     */
    private Log() {
    }

    public static void internal(String message) {
        android.util.Log.v(TAG, message);
    }

    public static void internal(String message, Throwable t) {
        android.util.Log.v(TAG, message, t);
    }

    public static void debug(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void debug(String message, Throwable t) {
        android.util.Log.d(TAG, message, t);
    }

    public static void info(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void warn(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void error(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void error(String message, Throwable t) {
        android.util.Log.e(TAG, message, t);
    }
}
