package com.ad4screen.sdk.service.modules.tracking.model;

import com.ad4screen.sdk.common.json.JsonConvertible;
import com.ad4screen.sdk.common.json.JsonTransformer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracking event with its dispatch flag, convertible to and from JSON.
 */
public class Event2 implements JsonConvertible, JsonTransformer {

    /**
     * The JSON wrapper key names the class Event, not Event2, so stored payloads use that key.
     */
    private final String typeKey = "com.ad4screen.sdk.service.modules.tracking.model.Event";

    private final String idKey = "id";

    private final String dispatchKey = "dispatch";
    /**
     * Tracking dispatch flag.
     */
    public int dispatch;

    /**
     * Tracking event id
     */
    public String id;

    /**
     * Decode current object from given JSON.
     * @param json A JSON string representing the current object
     * @return The current object instance (after decoding)
     * @throws JSONException
     */
    public Event2 fromJson(String json) throws JSONException {
        final JSONObject object = new JSONObject(json);
        final JSONObject event = object.getJSONObject(typeKey);

        // isNull is also true for a missing key, so an absent or null id leaves the current id
        // unchanged.
        if(!event.isNull(idKey))
        {
            id = event.getString(idKey);
        }
        // The dispatch flag is required; getInt throws JSONException if it is missing or not
        // numeric.
        dispatch = event.getInt(dispatchKey);

        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = new JSONObject();
        final JSONObject content = new JSONObject();
        content.put(dispatchKey, dispatch);
        // With org.json, putting a null id removes the key, which fromJson then treats as absent.
        content.put(idKey, id);
        json.put(typeKey, content);
        return json;
    }

    @Override
    public String getClassKey() {
        return typeKey;
    }

    @Override
    public Object deserialize(String json) throws JSONException {
        return fromJson(json);
    }
}
