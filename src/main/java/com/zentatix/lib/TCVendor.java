package com.zentatix.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Base of the vendor adapters. Each vendor is a singleton that receives every "Hit Execute" and
 * "Vendor Init" and handles those whose libID routes to its class.
 */
public abstract class TCVendor extends BroadcastReceiver implements ITCEventListener {

    protected String libID;
    protected Context appContext;
    protected int sentHit = 0;

    /**
     * Vendor class for a tag's lib: 5 Google Analytics, 25 Criteo, 28 Lotame; every other lib is
     * sent as a custom URL.
     */
    public static String vendorClassNameForLibID(String libID) {
        // libIDs are compared as text, so a null or unknown libID goes to the custom URL class.
        if ("5".equals(libID)) {
            return "com.zentatix.lib.TCGoogleAnalytics_5077";
        } else if ("25".equals(libID)) {
            return "com.zentatix.lib.TCCriteo_10";
        } else if ("28".equals(libID)) {
            return "com.zentatix.lib.TCLotame_2000";
        }
        return "com.zentatix.lib.TCCustomURL_210";
    }

    protected void processHit(TCHit hit) {
        // Subclasses override this; the base only announces that the method is missing.
        sendNotification("TCNotification: Abstract Method not implemented", getClass().getName() + ".processHit");
    }

    protected void initVendor(TCHit hit) {
        sendNotification("TCNotification: Abstract Method not implemented", getClass().getName() + ".initVendor");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TCHit hit = intent.getParcelableExtra("data");
        // Every vendor receives every broadcast, and this class-name test lets only one act.
        // Renaming a vendor class without updating vendorClassNameForLibID silently stops its
        // hits.
        if (hit == null || !vendorClassNameForLibID(hit.libID).equals(getClass().getName())) {
            return;
        }
        // Any exception from a vendor is logged and announced as "Vendor Error" instead of
        // escaping onReceive.
        try {
            if ("TCNotification: Hit Execute".equals(intent.getAction())) {
                processHit(hit);
            } else if ("TCNotification: Vendor Init".equals(intent.getAction())) {
                initVendor(hit);
            }
        } catch (Exception e) {
            TCLogger.getInstance().logMessage(getClass().getName() + ": " + e, Log.ERROR);
            sendNotification("TCNotification: Vendor Error", getClass().getName());
        }
    }

    @Override
    public void registerBroadcastReceiver(Context c) {
        // The application context keeps the vendor singleton from holding on to an Activity.
        appContext = c.getApplicationContext();
        // Call this once per vendor; each call adds another registration.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(this, new IntentFilter("TCNotification: Hit Execute"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(this, new IntentFilter("TCNotification: Vendor Init"));
    }

    void sendNotification(String action, String data) {
        Intent notification = new Intent(action);
        notification.putExtra("data", data);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(notification);
    }

    /**
     * True when each named tag value is set and holds no unresolved "#X#"; otherwise logs what is
     * missing for the caller.
     */
    boolean areAllVariablesPresent(String caller, TCTag tag, String... names) {
        for (String name : names) {
            String value = tag.get(name);
            // A non-empty result means a "#X#" was left unsolved, so a value such as "id=#USER#"
            // fails.
            if (value == null || value.isEmpty() || !TCParser.getDynamicVariables(value).isEmpty()) {
                TCLogger.getInstance().logMessage("Error in " + caller + ": missing variable " + name, Log.ERROR);
                return false;
            }
        }
        return true;
    }
}
