/*
 * Vendor for tags that carry their own URL. processHit checks that URL, lets TCDynamicResolver
 * empty unresolved parameters, builds the query string from the tag's ordered dynamic keys and
 * broadcasts an HTTP request for it. The static formattedCustomURLWithTag and formatParameter are
 * also used by TCCriteo_10 to build its URL.
 */
package com.zentatix.lib;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.net.URLEncoder;
import java.util.List;

public class TCCustomURL_210 extends TCVendor {
    /* SINGLETON */
    private static volatile TCCustomURL_210 INSTANCE = null;


    private TCCustomURL_210() {
        super();

        libID = "-1"; /* specials */
    }

    public static TCCustomURL_210 getInstance() {
        if (INSTANCE == null) {
            synchronized(TCCustomURL_210.class) {
                if (INSTANCE == null)
                    INSTANCE = new TCCustomURL_210();
            }
        }

        return INSTANCE;
    }

    @Override
    protected void initVendor(TCHit aHit) { }

    @Override
    protected void processHit(TCHit aHit) {
        /* get tag */
        TCTag tag = aHit.tag;

        /* check url exist */
        if (tag.url == null || tag.url.isEmpty()) {
            TCLogger.getInstance().logMessage("Error in TCCustomURL_210: onHitExecute: url should not be nil or \"\"", Log.ERROR);
            return;
        }

        /* empty non existing param in tag */
        TCDynamicResolver.emptyNonExistingParametersInTag(tag);

        /* get URL */
        String url = TCCustomURL_210.formattedCustomURLWithTag(tag);

        /* Ask for the HTTP request to be sent */
        Intent httpRequestIntent = new Intent("TCNotification: HTTP Request");
        httpRequestIntent.putExtra("url", url);
        LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(httpRequestIntent);

        this.sentHit++;
    }

    /**
     * Parameters follow the order of dynamicStore.orderedKeys. For url "u" with a="1 2" and b="",
     * the result is "u?a=1+2&b=". With no keys the URL is returned unchanged, with no "?".
     */
    public static String formattedCustomURLWithTag(TCTag tag) {
        String url = tag.url;
        List<String> keys = tag.dynamicStore.orderedKeys;
        if (keys.size() > 0) {

            url = url + "?";
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String value = tag.get(key);

                // The separator is added before every parameter except the first, so no trailing
                // "&" appears.
                if (i != 0) {
                    url = url + "&";
                }

                url = url + formatParameter(key, value);
            }
        }
        return url;
    }

    static String formatParameter(String key, String value)
    {
        String outputParam = "";
        // A null or empty key, or a null value, gives "", dropping the parameter text.
        if (key != null && !key.isEmpty() && value != null) {
            outputParam = key;
            // This marker value produces the bare key with no "=", while an empty value produces
            // "key=".
            if (!value.equals("#TC_EMPTY_VARIABLE_REMOVE_EQUAL#")) {
                try {
                    outputParam = outputParam + "=";
                    if (!value.isEmpty()) {
                        // URLEncoder encodes in UTF-8 form style, so a space becomes "+".
                        outputParam = outputParam + URLEncoder.encode(value,"utf-8");
                    }
                } catch (Exception e) {
                    TCLogger.getInstance().logMessage("TCCustomURL_210: Error in encoding url at: " + key, Log.ASSERT);
                    // On an encoding failure the whole parameter, including its key, is dropped.
                    outputParam = "";
                }
            }
        }
        return outputParam;
    }

    @Override
    public void registerBroadcastReceiver(Context context) {
        // Registration and the announcement run only while appContext is null, so they happen once
        // per instance.
        if (this.appContext == null) {
            super.registerBroadcastReceiver(context);
            Intent diffuseIntent = new Intent("TCNotification: Vendor Created");
            diffuseIntent.putExtra("data", "com.zentatix.lib.TCCustomURL_210");
            LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(diffuseIntent);
        }
    }
}
