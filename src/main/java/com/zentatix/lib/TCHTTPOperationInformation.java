package com.zentatix.lib;

import java.io.Serializable;

/**
 * What is kept of a request while it waits for the network, also across restarts.
 */
public class TCHTTPOperationInformation implements Serializable {

    /**
     * Serializable so that waiting requests can be written when the app goes to the background and
     * read back on foreground.
     */
    public final String url;
    /** "1" (ETCRequestType.CONFIGURATION) for a configuration download, null for a hit */
    public final String requestType;

    public TCHTTPOperationInformation(String url, String requestType) {
        this.url = url;
        this.requestType = requestType;
    }
}
