/*
 * Converts between Date and text: ISO 8601 UTC strings through one shared formatter, and medium or
 * long date-only strings in the default locale. Every method logs the failure and returns null
 * instead of throwing.
 */
package com.dalnetix.drivesmart.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UtilsDate {

    /**
     * The 'Z' is matched as literal text, so the zone comes only from the static block below,
     * which makes both parse and format use GMT; strings carrying a numeric offset fail to parse.
     */
    private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    static {
        ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private final static String TAG = UtilsDate.class.getSimpleName();

    public static Date parseISO8601(String string) {
        Date result = null;
        try {
            result = ISO_DATE_FORMAT.parse(string);
        } catch (Exception e) {
            Log.w(TAG, "Error parsing date: " + e.getMessage());
        }
        return result;
    }

    public static String formatISO8601(Date date) {
        String result = null;
        try {
            result = ISO_DATE_FORMAT.format(date);
        } catch (Exception e) {
            Log.w(TAG, "Error parsing date: " + e.getMessage());
        }
        return result;
    }

    public static String formatMedium(Date date) {
        String result = null;
        try {
            // A new date instance is built on each call, so the output follows the current default
            // locale.
            result = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        } catch (Exception e) {
            Log.w(TAG, "Error parsing date: " + e.getMessage());
        }
        return result;
    }

    public static String formatLong(Date date) {
        String result = null;
        try {
            result = DateFormat.getDateInstance(DateFormat.LONG).format(date);
        } catch (Exception e) {
            Log.w(TAG, "Error parsing date: " + e.getMessage());
        }
        return result;
    }
}
