/*
 * Reads connection facts from the connectivity service and Wi-Fi facts from the Wi-Fi service.
 * Each public method looks the state up afresh through activeNetwork or wifi, which return null on
 * any failure, and each string method maps null to "". Nothing is cached, so two calls in a row
 * can see different networks.
 */
package com.galvizo.square.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Connection state and Wi-Fi facts; a value the app may not read gives "".
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Available means a connection is possible; isConnected below also requires the link to be
        // up and able to carry data.
        return info != null && info.isAvailable();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile" and the like, or "" without a network.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The type name comes from the platform, so its exact text and case depend on the Android
        // release.
        return info == null || info.getTypeName() == null ? "" : info.getTypeName();
    }

    private static WifiInfo wifi(Context context) {
        try {
            // Asked through the application context, the one Android recommends for WifiManager so
            // an activity is not held by the service.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        WifiInfo info = wifi(context);
        // Recent Android releases hide the real address and return a fixed placeholder instead of
        // null, so a non-empty result is not proof of a real address.
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public static String getApMac(Context context) {
        WifiInfo info = wifi(context);
        // The BSSID is the address of the access point the device is joined to; it is null, so "",
        // when not joined.
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    public static String getSsid(Context context) {
        WifiInfo info = wifi(context);
        // Android returns a UTF-8 name wrapped in double quotes, so "home" comes back with the
        // quotes included.
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }
}
