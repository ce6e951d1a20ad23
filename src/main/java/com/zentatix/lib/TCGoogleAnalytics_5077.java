/*
 * Handles hits whose vendorFunction parameter names the product function, sending one HTTP request
 * per product row. googleProduct rebuilds the rows from the hit's store, fills a fresh copy of the
 * tag from each row, strips unresolved placeholders and formats the URL. It then broadcasts the
 * URL as an HTTP request notification and counts each one in sentHit.
 */
package com.zentatix.lib;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.List;

public class TCGoogleAnalytics_5077 extends TCVendor {

    /**
     * Created eagerly when the class loads.
     */
    static TCGoogleAnalytics_5077 INSTANCE = getInstance();

    private TCGoogleAnalytics_5077() {
        this.libID = "5";
    }

    public static TCGoogleAnalytics_5077 getInstance() {
        if (INSTANCE == null) {
            synchronized (TCGoogleAnalytics_5077.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TCGoogleAnalytics_5077();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    protected void processHit(TCHit hit) {
        // The parameter is removed from the tag before the copies below are made, so it never
        // appears in the URLs they produce.
        String vendorFunction = hit.tag.remove("vendorFunction").getVariableValue();
        if (vendorFunction != null && vendorFunction.equalsIgnoreCase("googleProduct")) {
            googleProduct(hit);
        }
    }

    private void googleProduct(TCHit hit) {
        List<HashMap<String, String>> mapList = hit.dynamicStore.recoverMapList(true);

        for (HashMap<String, String> map : mapList) {
            TCTag toBeSent = hit.tag.copyTCTag();

            for (String key : toBeSent.dynamicStore.orderedKeys) {
                TCShadowValue shadowValue = toBeSent.getShadowValue(key);
                // A tag value such as "#ITEMS#[name]" serves as the lookup key into the row,
                // matching the keys built by recoverMapList(true). A missing or empty entry leaves
                // the placeholder in place for emptyNonExistingParametersInTag to strip.
                String value = map.get(toBeSent.get(key));
                if (value != null && !value.isEmpty()) {
                    for (TCFunction function : shadowValue.variableFunctions) {
                        value = function.apply(value);
                    }
                    toBeSent.put(key, value);
                }
            }

            TCDynamicResolver.emptyNonExistingParametersInTag(toBeSent);
            String url = TCCustomURL_210.formattedCustomURLWithTag(toBeSent);

            Intent httpRequest = new Intent("TCNotification: HTTP Request");
            httpRequest.putExtra("url", url);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(httpRequest);

            sentHit++;
        }
    }

    @Override
    public void registerBroadcastReceiver(Context c)
    {
        // Only the first registration announces the vendor, broadcasting its class name through
        // appContext after the superclass registration.
        if(appContext == null)
        {
            super.registerBroadcastReceiver(c);
            Intent notification = new Intent("TCNotification: Vendor Created");
            notification.putExtra("data", "com.zentatix.lib.TCGoogleAnalytics_5077");
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(notification);
        }
    }
}
