/*
 * Adapts tag hits to the CrowdControl library through one shared instance. initVendor reads a
 * numeric client ID from the hit's dynamic store and builds two clients, one using HTTP and one
 * using HTTPS. processHit then picks a client by the tag's protocol value, passes on any
 * additional parameters, and for the send_data function sends synchronously or asynchronously
 * according to the tag's mode. The audience and session methods call the clients directly, so they
 * need initVendor to have run with a nonzero ID.
 */
package com.zentatix.lib;

import android.content.Context;
import android.util.Log;

import com.lotame.android.CrowdControl;

import java.util.concurrent.TimeUnit;

public class TCLotame_2000 extends TCVendor {
    static final String kTCLotame_Protocol_HTTP = "HTTP";
    static final String kTCLotame_Protocol_HTTPS = "HTTPS";
    static String CLIENT_ID = "client_id";

    /**
     * Keys looked up in hit.tag; the mode values are compared case-insensitively in processHit.
     */
    static String kTCLotame_Protocol = "protocol";
    static String kTCLotame_Mode = "mode";
    static String kTCLotame_Mode_Sync = "sync";
    static String kTCLotame_Mode_Async = "async";
    static String kTCLotame_send_data = "send_data";

    /**
     * Calls getInstance during class loading, so the instance exists before any caller's
     * getInstance runs.
     */
    static TCLotame_2000 INSTANCE = TCLotame_2000.getInstance();

    private CrowdControl ccHttp;
    private CrowdControl ccHttps;

    private TCLotame_2000() {
        libID = "28";
    }

    public static TCLotame_2000 getInstance() {
        if (INSTANCE == null) {
            synchronized (TCLotame_2000.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TCLotame_2000();
                }
            }
        }

        return INSTANCE;
    }

    @Override
    protected void initVendor(TCHit hit) {
        sendNotification("TCNotification: Vendor Initialized", "com.zentatix.lib.TCLotame_2000");

        // Parses the stored text as an int; a value of 0 is treated as no client ID.
        int clientID = Integer.valueOf(hit.tag.dynamicStore.get(CLIENT_ID));

        if (clientID == 0) { // No client ID, Lotame won't work
            TCLogger.getInstance().logMessage("Cannot init Lotame's CrowdControl without a Client ID", Log.ERROR);
        } else {
            ccHttp = new CrowdControl(appContext, clientID);
            // The first client uses the library's default protocol; this one asks for HTTPS
            // explicitly.
            ccHttps = new CrowdControl(appContext, clientID, CrowdControl.Protocol.HTTPS);
        }
    }

    @Override
    protected void processHit(TCHit hit) {
        // Both clients are null until initVendor sees a nonzero ID, so hits are dropped until
        // then.
        if (ccHttp == null || ccHttps == null) return;

        String vendorFunction = hit.tag.get("vendorFunction");
        String protocol = hit.tag.get(kTCLotame_Protocol);

        CrowdControl cc = null;

        // null becomes "" because a switch on a null String throws NullPointerException. The match
        // is case-sensitive, so "https" falls to the default and uses the HTTP client.
        switch (protocol == null ? "" : protocol) {
            case "HTTP":
                cc = ccHttp;
                break;
            case "HTTPS":
                cc = ccHttps;
                break;
            default:
                cc = ccHttp;
                break;
        }

        if (vendorFunction != null) {
            //Set AdditionalParameters
            int parameterCount = hit.tag.dynamicStore.additionalParameters == null ? 0 : hit.tag.dynamicStore.additionalParameters.parameterTypes.size();
            TCAdditionalParameters additionalParameters = hit.tag.dynamicStore.additionalParameters;

            for (int i = 0; i < parameterCount; i++) {
                cc.add(additionalParameters.parameterTypes.get(i), additionalParameters.parameterValues.get(i));
            }

            if (vendorFunction.equals(kTCLotame_send_data)) {
                if (cc.isInitialized()) {
                    // remove takes the mode out of the tag; a missing mode gives "", which matches
                    // neither value, so nothing is sent.
                    String mode = hit.tag.get(kTCLotame_Mode) == null ? "" : hit.tag.remove(kTCLotame_Mode).getVariableValue();

                    if (mode.equalsIgnoreCase(kTCLotame_Mode_Sync)) {
                        try {
                            // Only the synchronous send is wrapped; its exception message is
                            // logged at ERROR level.
                            cc.bcp();
                        } catch (Exception e) {
                            TCLogger.getInstance().logMessage(e.getMessage(), Log.ERROR);
                        }
                    } else if (mode.equalsIgnoreCase(kTCLotame_Mode_Async)) {
                        cc.bcpAsync();
                    }
                }
            }
        }
    }

    @Override
    public void registerBroadcastReceiver(Context c) {
        // appContext is null only before the first registration, so later calls neither register
        // again nor repeat the notification.
        if (appContext == null) {
            super.registerBroadcastReceiver(c);
            sendNotification("TCNotification: Vendor Created", "com.zentatix.lib.TCLotame_2000");
        }
    }

    public String getAudienceInfo() {
        String ret;

        try {
            // Waits up to 5000 ms; on failure the exception's message, which may be null, is
            // returned in place of the JSON.
            ret = ccHttp.getAudienceJSON(5000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            ret = e.getMessage();
        }

        return ret;
    }

    public String getAudienceInfoHTTPS() {
        String ret;

        try {
            ret = ccHttps.getAudienceJSON(5000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            ret = e.getMessage();
        }

        return ret;
    }

    public void startSession() {
        // Needs ccHttp, which exists only after initVendor received a nonzero client ID.
        ccHttp.startSession();
    }

    public void startSessionHTTPS() {
        ccHttps.startSession();
    }
}
