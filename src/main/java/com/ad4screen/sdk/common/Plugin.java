package com.ad4screen.sdk.common;

import android.content.Context;

/**
 * Adds its parameters to the urls the SDK tracks or loads.
 */
public interface Plugin {
    /**
     * Returns the name–value pairs added to each url the SDK builds.
     */
    RequestParameter[] getParameters(Context context);
}
