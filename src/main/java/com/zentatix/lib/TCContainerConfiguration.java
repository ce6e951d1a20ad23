package com.zentatix.lib;

import java.util.Locale;

/**
 * Where the configuration of one site/container is downloaded from.
 */
public class TCContainerConfiguration {

    /** Setting of this build: the server that publishes the containers. */
    static final String BASE_URL = "http://tagmanager-config.example/containers";

    private final int siteID;
    private final int containerID;

    /**
     * The third argument, always true from its caller, has no meaning this build knows of and is
     * not used.
     */
    public TCContainerConfiguration(int siteID, int containerID, boolean flag) {
        this.siteID = siteID;
        this.containerID = containerID;
    }

    /** e.g. site 12 and container 3 give BASE_URL + "/12/3/TCConf_12_3.xml" */
    public String downloadURL() {
        // Locale.US keeps %d in ASCII digits; some default locales would format the numbers with
        // other digits and break the path.
        return String.format(Locale.US, "%s/%d/%d/TCConf_%d_%d.xml", BASE_URL, siteID, containerID, siteID, containerID);
    }
}
