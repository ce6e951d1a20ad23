package com.ad4screen.sdk.common;

/**
 * A query string parameter: the same pair as {@link RequestParameter}.
 */
public class QueryParam extends RequestParameter {
    /**
     * Same null handling as RequestParameter.
     */
    public QueryParam(String name, String value) {
        super(name, value);
    }
}
