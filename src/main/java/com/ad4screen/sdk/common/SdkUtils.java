/*
 * Static helpers for the current time in whole seconds and the app's icon and label, read from its
 * ApplicationInfo.
 */
package com.ad4screen.sdk.common;

import android.content.Context;

public final class SdkUtils {

    private SdkUtils() {
    }

    /** Seconds since the epoch. */
    public static long getTimestamp() {
        // Integer division drops the milliseconds, so 2500 ms gives 2.
        return System.currentTimeMillis() / 1000L;
    }

    public static int getAppIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
