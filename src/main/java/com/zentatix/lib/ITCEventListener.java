package com.zentatix.lib;

import android.content.Context;

/**
 * Parts of the library that listen to the "TCNotification: ..." local broadcasts.
 */
public interface ITCEventListener {
    /**
     * This may be called more than once; TCNetworkManager ignores repeat calls.
     */
    void registerBroadcastReceiver(Context c);
}
