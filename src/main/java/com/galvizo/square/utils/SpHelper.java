/*
 * Wraps one private SharedPreferences file, chosen by name, with typed get and put calls that have
 * fixed defaults. Each put writes at once with commit, which blocks until the value is stored.
 */
package com.galvizo.square.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file. Missing values read as "", false or 0, never null, because the report
 * bodies are built in maps that refuse null.
 */
public class SpHelper {
    private final SharedPreferences sp;

    private SpHelper(SharedPreferences sp) {
        this.sp = sp;
    }

    /**
     * Each call builds a new helper, but helpers made with the same name read and write the same
     * named file.
     */
    public static SpHelper getInstance(String name, Context context) {
        return new SpHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static SpHelper of(String name, Context context) {
        return getInstance(name, context);
    }

    public String getString(String key) {
        String value = sp.getString(key, "");
        return value == null ? "" : value;
    }

    public void putString(String key, String value) {
        // A null value is stored as "", matching what getString hands back for a key that was
        // never saved.
        sp.edit().putString(key, value == null ? "" : value).commit();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public float getFloat(String key) {
        return sp.getFloat(key, 0f);
    }

    public void putFloat(String key, float value) {
        sp.edit().putFloat(key, value).commit();
    }

    public void clear() {
        // Removes every key in the named file, including keys written through other helpers on the
        // same name.
        sp.edit().clear().commit();
    }
}
