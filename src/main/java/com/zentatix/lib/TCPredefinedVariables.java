/*
 * Keeps one shared TCDynamicStore of built-in "#NAME#" values: time and session length, a given
 * position, the active connection type and a local IPv4 address. Nothing updates by itself; each
 * value changes only when its setter or compute method is called. setContext must come before
 * setLocalConnexion or initIP, because both read the context.
 */
package com.zentatix.lib;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Built-in variables: time, session, position, IP address and connection type.
 */
public class TCPredefinedVariables {

    private static volatile TCPredefinedVariables INSTANCE = null;

    final TCDynamicStore store = new TCDynamicStore();
    /**
     * Taken when the singleton is built, so session durations count from the first getInstance
     * call in the process.
     */
    private final long sessionStartMS = System.currentTimeMillis();
    private volatile Context applicationContext;

    private TCPredefinedVariables() {
    }

    public static TCPredefinedVariables getInstance() {
        if (INSTANCE == null) {
            synchronized (TCPredefinedVariables.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TCPredefinedVariables();
                }
            }
        }
        return INSTANCE;
    }

    public void setContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public String get(String key) {
        return store.get(key);
    }

    /** @return the current time in seconds */
    public long getNow() {
        return System.currentTimeMillis() / 1000;
    }

    public void computeTimeChangingVariables() {
        // One reading of the clock feeds all six values, so the seconds and milliseconds agree.
        // Division truncates: 1234567 ms gives 1234 s, and a 2999 ms session gives a duration of
        // 2.
        long nowMS = System.currentTimeMillis();
        store.put("#TC_NOW#", String.valueOf(nowMS / 1000));
        store.put("#TC_NOW_MS#", String.valueOf(nowMS));
        store.put("#TC_NAV_TIMESTAMP_CURRENT_CALL#", String.valueOf(nowMS / 1000));
        store.put("#TC_NAV_TIMESTAMP_CURRENT_CALL_MS#", String.valueOf(nowMS));
        store.put("#TC_SESSION_DURATION#", String.valueOf((nowMS - sessionStartMS) / 1000));
        store.put("#TC_SESSION_DURATION_MS#", String.valueOf(nowMS - sessionStartMS));
    }

    public void setLongitudeLatitude(double longitude, double latitude) {
        store.put("#TC_LONGITUDE#", String.valueOf(longitude));
        store.put("#TC_LATITUDE#", String.valueOf(latitude));
    }

    /** Stores the type of the active connection (e.g. "WIFI"), "" when there is none. */
    public void setLocalConnexion() {
        ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getTypeName gives the platform's name for the kind of network, such as WIFI or MOBILE.
        store.put("#TC_CONNECTION_TYPE#", info != null ? info.getTypeName() : "");
    }

    /** Stores the device's IPv4 address, then tells the waiting hits that "#IP#" is available. */
    public void initIP() {
        String ip = "";
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // The isEmpty test keeps the first non-loopback IPv4 address met in interface
                    // order; later addresses and all IPv6 ones are skipped.
                    if (ip.isEmpty() && !address.isLoopbackAddress() && address instanceof Inet4Address) {
                        ip = address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            TCLogger.getInstance().logMessage("IP not found: " + e.getMessage(), Log.ERROR);
        }
        // If the lookup fails or nothing matches, "#IP#" is stored as "", and the IP Available
        // broadcast is still sent.
        store.put("#IP#", ip);
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(new Intent("TCNotification: IP Available"));
    }
}
