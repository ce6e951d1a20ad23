package com.ad4screen.sdk.common;

/**
 * A named request value. A null value is kept as an empty string, so it can always be written.
 */
public class RequestParameter {
    /**
     * The name is not checked and may be null.
     */
    public final String name;
    public final String value;

    public RequestParameter(String name, String value) {
        this.name = name;
        this.value = value == null ? "" : value;
    }
}
