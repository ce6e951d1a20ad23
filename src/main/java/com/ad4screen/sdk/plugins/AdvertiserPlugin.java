package com.ad4screen.sdk.plugins;

import android.content.Context;

/**
 * Plugin that reads the advertising id of the device.
 */
public interface AdvertiserPlugin {
    String getId(Context context);

    /**
     * True when the device asks apps to limit ad tracking for this id.
     */
    boolean isLimitAdTrackingEnabled(Context context);
}
