/*
 * Checks permissions and turns epoch milliseconds into ISO-style timestamps.
 */
package com.galvizo.square.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    public static boolean hasPermission(Context context, String permission) {
        // Counts a permission as held when either the calling process or this app has it.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String formatTime(long time) {
        // Uses the device's time zone and appends its offset, so the same instant prints as
        // 12:00:00.000+0000 in one zone and 14:00:00.000+0200 in another.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(time));
    }
}
