/*
 * Reads by casting the target to JsonTransformer and writes by casting the object to
 * JsonConvertible; deserialize and fromJson route to parse, and toJson routes to serialize.
 */
package com.ad4screen.sdk.common.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads objects from JSON through {@link JsonTransformer} and writes them through {@link JsonConvertible}.
 */
public class JsonMapper {

    @SuppressWarnings("unchecked")
    public <T> T parse(String json, T target) throws JSONException {
        // The target must implement JsonTransformer or the cast throws ClassCastException; for
        // Display the result is the filled target itself.
        return (T) ((JsonTransformer) target).transform(json);
    }

    public <T> T deserialize(String json, T target) throws JSONException {
        return parse(json, target);
    }

    public <T> T fromJson(String json, T target) throws JSONException {
        return parse(json, target);
    }

    public JSONObject serialize(Object object) throws JSONException {
        return ((JsonConvertible<?>) object).toJSON();
    }

    public JSONObject toJson(Object object) throws JSONException {
        return serialize(object);
    }
}
