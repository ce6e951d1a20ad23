package com.ad4screen.sdk.common.json;

import org.json.JSONException;

/**
 * An object that fills itself from JSON; transform and deserialize are the same operation under two
 * names, and each implementer overrides one of them.
 */
public interface JsonTransformer {

    /**
     * With neither method overridden, transform and deserialize call each other until the stack
     * overflows.
     */
    default Object transform(String json) throws JSONException {
        return deserialize(json);
    }

    default Object deserialize(String json) throws JSONException {
        return transform(json);
    }
}
