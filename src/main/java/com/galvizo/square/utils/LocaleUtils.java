/*
 * Gives the device locale's language and country codes, and the coordinates of the last
 * network-based fix. Both coordinate methods read the fix through lastLocation and give 0 when
 * there is none.
 */
package com.galvizo.square.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Locale;

public class LocaleUtils {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static double getLatitude(Context context) {
        // Each call looks the fix up again, so latitude and longitude taken by two calls can come
        // from different fixes.
        Location location = lastLocation(context);
        return location == null ? 0 : location.getLatitude();
    }

    public static double getLongitude(Context context) {
        Location location = lastLocation(context);
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * The last fix of the network provider; null without one or without the permission.
     */
    private static Location lastLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only returns a fix already held and never asks for a new one; without location
            // permission it throws, and the catch turns that into null.
            return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }
}
