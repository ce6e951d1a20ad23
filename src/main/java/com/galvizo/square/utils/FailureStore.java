/*
 * Keeps unsent requests in private SharedPreferences files, one file per name and one key per
 * request. A RequestRecord is serialised with Java serialisation and stored as Base64 text by
 * writeRecord, and readRecord reverses both steps. update and deleteRecord remove an entry after a
 * successful resend.
 */
package com.galvizo.square.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.galvizo.square.prefs.RequestRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Requests that could not be sent, one preferences file per kind, kept for a later resend.
 */
public class FailureStore {

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void store(Context context, String name, String key, String value) {
        // commit writes to disk before it returns, so a record survives even if the process dies
        // right after this call; its boolean result is ignored.
        getPreferences(context, name).edit().putString(key, value).commit();
    }

    /**
     * Drops an entry once it has been resent.
     */
    public static void update(Context context, String name, String key) {
        deleteRecord(context, name, key);
    }

    public static void deleteRecord(Context context, String name, String key) {
        getPreferences(context, name).edit().remove(key).commit();
    }

    /**
     * Records are kept serialised, in Base64; any other value reads as null.
     */
    public static Object readRecord(Context context, String name, String key) {
        try {
            // A missing key reads as "", which decodes to zero bytes; the ObjectInputStream
            // constructor then throws on the empty stream and the result is null.
            byte[] data = Base64.decode(getPreferences(context, name).getString(key, ""), Base64.NO_WRAP);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                // A value that decodes to some other class throws ClassCastException, which is
                // caught below, so the caller gets null.
                return (RequestRecord) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeRecord(Context context, String name, String key, RequestRecord record) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(record);
            // Closing before toByteArray flushes the stream's buffered block data; reading the
            // bytes first could store a truncated record.
            out.close();
            // NO_WRAP keeps the text on one line and matches the flag readRecord decodes with.
            store(context, name, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // A record that cannot be serialised leaves any earlier value under this key in place.
            e.printStackTrace();
        }
    }
}
