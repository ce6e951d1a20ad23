package com.ad4screen.sdk.common;

import android.content.Context;

import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.config.DeviceConfiguration;
import com.ad4screen.sdk.plugins.AdvertiserPlugin;
import com.ad4screen.sdk.plugins.PluginLoader;

import java.util.UUID;

/**
 * Identifiers of this device and install.
 */
public final class DeviceIdentifiers {

    private final Context context;

    public DeviceIdentifiers(Context context) {
        this.context = context;
    }

    /** The id of this install for this vendor, made once and kept in the {@link DeviceConfiguration}. */
    public void getIdfv(A4S.Callback<String> callback) {
        // The first call makes and stores a random UUID, and later calls return that same one. The
        // callback runs before this method returns.
        DeviceConfiguration config = DeviceConfiguration.getInstance(context);
        String idfv = config.idfv;
        if (idfv == null) {
            idfv = UUID.randomUUID().toString();
            config.setIdfv(idfv);
        }
        callback.onResult(idfv);
    }

    /** The Facebook attribution id; this build has no attribution provider, so there is none. */
    public static String getAttributionId(Context context) {
        return null;
    }

    /** The advertising id plugin, or null when the build has none. */
    public static AdvertiserPlugin getAdvertisingInfo(Context context) {
        // Looked up by name at version 1. It is null when the build has no such plugin.
        return (AdvertiserPlugin) PluginLoader.getPlugin("com.ad4screen.sdk.plugins.GooglePlayServices.AdvertiserId", 1);
    }

    /** The advertising id, unless the user limited ad tracking. */
    public static String getAdvertiserId(Context context, AdvertiserPlugin info) {
        // Null without a plugin, or when the user limited ad tracking.
        if (info == null || info.isLimitAdTrackingEnabled(context)) {
            return null;
        }
        return info.getId(context);
    }
}
