package com.zentatix.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Turns the system's connectivity changes into "Internet Changed", and "Internet Up" or
 * "Internet Down" when the reachability changes.
 */
public class TCNetworkReceiver extends BroadcastReceiver {

    /** Last reachability seen, null before the first check */
    Boolean oldReachability;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Nothing equals null, so the first call always broadcasts "Internet Up" or "Internet
        // Down".
        Boolean reachable = info != null && info.isConnected();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        // "Internet Changed" goes out on every call, even when reachability stays the same.
        lbm.sendBroadcast(new Intent("TCNotification: Internet Changed"));
        if (!reachable.equals(oldReachability)) {
            // The new value is set before the broadcast, so send sees it as reachable when
            // "Internet Up" is handled.
            oldReachability = reachable;
            lbm.sendBroadcast(new Intent(reachable ? "TCNotification: Internet Up" : "TCNotification: Internet Down"));
        }
    }
}
