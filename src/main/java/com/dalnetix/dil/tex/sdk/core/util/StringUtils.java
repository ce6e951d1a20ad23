package com.dalnetix.dil.tex.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * Values describing the device, and the compression of the uploads.
 */
public class StringUtils {

    private static final String PREFS = "com.dalnetix.dil.tex.sdk.DEVICE_PREFS";
    private static final String UID = "com.dalnetix.dil.tex.sdk.DEVICE_UID";

    /**
     * An id of this installation, made once and kept.
     */
    public static synchronized String getUid(Context context) {
        // The lock, together with apply() updating the in-memory preferences at once, keeps two
        // concurrent first calls from making two different ids.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString(UID, uid).apply();
        }
        return uid;
    }

    /**
     * The offset of the default time zone now, as "+01:00".
     */
    public static String getFormattedTZ() {
        // The offset includes daylight saving in force now. For example, +5:30 is 330 minutes,
        // giving 330/60 = 5 and 330%60 = 30, so "+05:30". The abs() calls keep -210 as "-03:30"
        // rather than "-03:-30".
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+",
                Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    public static String getOSVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Manufacturer and model, without the brand twice when the model already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The comparison is case sensitive, so a model starting "samsung" under manufacturer
        // "Samsung" still gets both.
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * GZIP of the UTF-8 bytes.
     */
    public static byte[] compress(String data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(data.getBytes(StandardCharsets.UTF_8));
        // close() writes the GZIP trailer, so the bytes must be read only after it.
        gzip.close();
        return bytes.toByteArray();
    }
}
