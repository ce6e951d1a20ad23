/*
 * Connects the library's singletons to the application context. For each tag in a container, it
 * also maps the libID to a vendor class name and registers that vendor's broadcast receiver
 * through reflection.
 */
package com.zentatix.lib;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.lang.reflect.Method;

public class TCInitialisation {

    public TCInitialisation(Context applicationContext) {
        TCLogger.getInstance().registerBroadcastReceiver(applicationContext);
        TCNetworkManager.getInstance().registerBroadcastReceiver(applicationContext);
        TCState.getInstance().setApplicationContext(applicationContext);
        TCPredefinedVariables.getInstance().setContext(applicationContext);
        TCDispatcher.getInstance().registerBroadcastReceiver(applicationContext);
    }

    static void initVendors (TCContainer container, Context context) {
        Context applicationContext = context.getApplicationContext();
        for (TCTag tag : container.tags) {
            String libID = tag.libID;
            String className = TCVendor.vendorClassNameForLibID(libID);

            //Send local broadcast notification "Vendor found"
            Intent vendorFoundRequest = new Intent("TCNotification: Vendor Found");
            // The notification carries the class name and is sent before the class is loaded, so
            // it goes out even when the vendor class is absent.
            vendorFoundRequest.putExtra("data", className);
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(vendorFoundRequest);

            //if the vendor class is part of app
            try {
                Class<?> cls = Class.forName(className);
                Method getInstance = cls.getMethod("getInstance");
                // invoke(null) works only for a static getInstance. A missing class or method, or
                // a result that is not a TCVendor, throws and is handled in the catch below.
                TCVendor vendor = (TCVendor) getInstance.invoke(null);
                if (vendor != null) {
                    vendor.registerBroadcastReceiver(context);
                }
            }
            catch (Exception e) {
                // Any failure is logged, and the loop continues with the next tag.
                TCLogger.getInstance().logMessage("Error in auto initialisation: " + e.getMessage(), Log.ASSERT);
            }
        }
    }
}
