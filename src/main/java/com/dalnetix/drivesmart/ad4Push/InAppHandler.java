/*
 * Receives a broadcast, reads the screen id from its p extra, resolves it through
 * Ad4PushScreenRedirections, and hands the result to the receiver that Application exposes.
 */
package com.dalnetix.drivesmart.ad4Push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalnetix.drivesmart.Application;

public class InAppHandler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            Log.d("a4s", "*** AD4PUSH RECEIVER! ***");

            Bundle extras = intent.getExtras();

            // The broadcast is ignored if the intent has no extras or no p value, or if
            // Application has no receiver.
            if (extras != null) {

                // Screen id sent in the "p" extra
                String myCustomParam = extras.getString("p");

                Application.InAppHandlerBroadcastReceiver receiver = Application.getInAppHandlerBroadcastReceiver();

                if(receiver != null && myCustomParam != null)
                {
                    Log.d("a4s", "myCustomParam ---> " + myCustomParam);

                    // The resolved object can be null, for example for an unknown id, and is
                    // passed on unchanged.
                    receiver.redirectToScreen(Ad4PushScreenRedirections.getAd4PushFragment(context, myCustomParam));

                }
            }


        } catch (Exception e) {
            // Any exception thrown while resolving or redirecting is printed and swallowed, so
            // onReceive returns normally.
            e.printStackTrace();
        }

    }


}
