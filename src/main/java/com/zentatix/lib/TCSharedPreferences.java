package com.zentatix.lib;

import android.content.Context;

/**
 * String settings of the library (stored configurations and their download times).
 */
public class TCSharedPreferences {

    /**
     * This file is separate from any SpHelper file, so clearing one leaves the other intact.
     */
    private static final String PREFERENCES_NAME = "TCSharedPreferences";

    /** @return the stored value, or "" when the key was never saved */
    public static String retrieveInfoFromSharedPreferences(String key, Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveInfoToSharedPreferences(String key, String value, Context context) {
        // apply returns at once and writes in the background, unlike SpHelper's commit. A read
        // right after still sees the new value.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
