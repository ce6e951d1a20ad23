package com.galvizo.square.api;

import android.content.Context;

/**
 * Builds and sends one event for the SDK's context. Static, so it works through SquareSdk's
 * reporter field whether or not an instance was ever assigned to it.
 */
public class EventReporter {

    public static void report(String uid, Object payload, CustomEvent event, long value, ResultCallback... callbacks) {
        // Reads SquareSdk.appContext at each call, so it must be set before any report.
        EventHelper.reportEvent(SquareSdk.appContext, uid, payload, event, value, callbacks);
    }

    /**
     * Called after a stored activation was resent successfully: the install is now known.
     */
    public static void refresh(Context context) {
        EventHelper.markInstalled(context);
    }
}
