package com.zentatix.lib.enums;

/**
 * Kind of an HTTP request, sent as the decimal string of its value in the "RequestType" extra.
 * Requests without that extra are hits.
 */
public enum ETCRequestType
{
    /**
     * Sent in the "RequestType" extra as the string "1".
     */
    CONFIGURATION(1);

    private final int value;
    ETCRequestType(int val) { value = val; }
    public int getValue() { return this.value; }
}
