package com.ad4screen.sdk.common.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that writes itself as JSON, wrapped under its type key.
 */
public interface JsonConvertible<T> {

    JSONObject toJSON() throws JSONException;

    /** Reads the object back from its JSON; the same as {@link JsonTransformer#transform}. */
    @SuppressWarnings("unchecked")
    default T fromJSON(String json) throws JSONException {
        // Works only when the implementer is also a JsonTransformer; otherwise the cast throws
        // ClassCastException.
        return (T) ((JsonTransformer) this).transform(json);
    }

    /** The type key; typeName and getClassKey are the same key under two names. */
    default String typeName() {
        return getClassKey();
    }

    /**
     * An implementer must override typeName or getClassKey; with neither, the two call each other
     * until the stack overflows.
     */
    default String getClassKey() {
        return typeName();
    }
}
