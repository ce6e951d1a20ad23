/*
 * Gathers device and app facts: the OS release and API level, model, brand, the app's version name
 * and package, a fixed SDK version, the Android ID, and a root check that looks for an su file.
 */
package com.galvizo.square.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

public class SystemUtils {
    /** Version of this SDK, sent as sdkv. */
    private static final String SDK_VERSION = "1.0";

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getAppVersion(Context context) {
        try {
            // Asks the package manager about this app's own package; any lookup failure gives ""
            // instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getSdkVersion(Context context) {
        // The context is not read, so every call gives the same constant.
        return SDK_VERSION;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ID becomes "", so callers can store the result without a null check.
        return id == null ? "" : id;
    }

    /**
     * Rooted when an su binary lies in one of the usual places.
     */
    public static boolean isRoot() {
        // Each directory ends in a slash, so appending "su" gives paths like /sbin/su. The first
        // file found ends the search.
        for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
