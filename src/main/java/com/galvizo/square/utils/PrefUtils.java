package com.galvizo.square.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Reads and writes the SDK's state file "sp_isActive", the one the prefs classes fill.
 */
public class PrefUtils {
    private static final String FILE = "sp_isActive";

    /**
     * A missing value gives the first default, else "".
     */
    public static String getString(Context context, String key, String... defaults) {
        String value = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null);
        if (value != null) {
            return value;
        }
        // getString(ctx, "k") and getString(ctx, "k", null) both give "" when the key is unset.
        // Defaults after the first are ignored.
        return defaults.length > 0 && defaults[0] != null ? defaults[0] : "";
    }

    public static String getValue(Context context, String key, String... defaults) {
        return getString(context, key, defaults);
    }

    public static void putString(Context context, String key, String value) {
        // commit blocks until the value is written, so it is stored before putString returns.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String normalize(String value) {
        // Locale.US keeps the case rules fixed, so "I" becomes "i" even under a Turkish locale.
        return value == null ? "" : value.trim().toLowerCase(Locale.US);
    }
}
