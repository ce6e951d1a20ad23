/*
 * Returns the private SharedPreferences file named by PREFS_NAME for a context, or null when the
 * context is null, so callers must check the result.
 */
package com.dorvarix;

import android.content.Context;
import android.content.SharedPreferences;

 class S4MSharedPreferences {

    private static final String PREFS_NAME = "S4MReSharedPrefs";

    protected static SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences s4mbPreference = null;
        if (context != null) {
            s4mbPreference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return s4mbPreference;
    }

}
