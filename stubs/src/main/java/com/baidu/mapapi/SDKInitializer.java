// Stand-in for the Baidu map SDK's SDKInitializer (Baidu maps can't be had here): the stand-in
// maps need no set-up.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private SDKInitializer() {
    }

    /**
     * Does nothing here, unlike Baidu's, which sets up the SDK.
     */
    public static void initialize(Context context) {
    }
}
