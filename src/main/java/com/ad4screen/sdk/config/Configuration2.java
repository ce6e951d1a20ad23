package com.ad4screen.sdk.config;

import android.content.Context;

/**
 * The SDK configuration under the name the tasks use; the same instance as {@link DeviceConfiguration}.
 */
public class Configuration2 extends DeviceConfiguration {

    /**
     * Package-private: instances come only from DeviceConfiguration.getInstance.
     */
    Configuration2(Context context) {
        super(context);
    }

    public static Configuration2 getInstance(Context context) {
        // The cast holds because DeviceConfiguration only ever creates Configuration2 instances.
        return (Configuration2) DeviceConfiguration.getInstance(context);
    }
}
