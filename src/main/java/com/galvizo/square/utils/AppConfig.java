package com.galvizo.square.utils;

/**
 * Settings of the SDK. The report server of this build is the stand-in's host, mapped to this
 * machine through the hosts file.
 */
public class AppConfig {
    /**
     * getUrl and getServerUrl both return this one address.
     */
    private static final String SERVER_URL = "http://convmobi.analytics.example/sdk/report";

    /** Stored failures are resent in batches of this size, with this pause (ms) before each. */
    public static int batchSize = 10;
    /**
     * For example, 25 stored failures go out as 10, 10 and 5, each batch after a one-second pause.
     */
    public static long batchDelay = 1000;
    /** Prefix of the SDK's keys in the shared state file. */
    public static String keyPrefix = "";

    public static String getUrl() {
        return SERVER_URL;
    }

    public static String getServerUrl() {
        return SERVER_URL;
    }
}
