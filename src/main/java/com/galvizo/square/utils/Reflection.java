package com.galvizo.square.utils;

import android.content.Context;

/**
 * Reaches the Play services advertising id through reflection, so the SDK runs without them.
 */
public class Reflection {
    private static final String AD_ID_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            // Only checks that the class is present, not that the services are installed or
            // current.
            Class.forName(AD_ID_CLIENT);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The advertising id, cached as androidIDFA for the reports; null when it cannot be had.
     */
    public static String getPlayAdId(Context context) {
        try {
            // getAdvertisingIdInfo blocks and refuses the main thread. Any failure, including a
            // missing class, gives null.
            Object info = Class.forName(AD_ID_CLIENT).getMethod("getAdvertisingIdInfo", Context.class)
                    .invoke(null, context);
            String id = (String) info.getClass().getMethod("getId").invoke(info);
            if (id != null) {
                // Stored only when an id comes back, so a failure keeps the earlier value.
                PrefUtils.putString(context, "androidIDFA", id);
            }
            return id;
        } catch (Throwable t) {
            return null;
        }
    }
}
