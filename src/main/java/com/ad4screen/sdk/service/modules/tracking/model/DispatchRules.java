package com.ad4screen.sdk.service.modules.tracking.model;

import com.ad4screen.sdk.common.json.JsonConvertible;
import com.ad4screen.sdk.common.json.JsonMapper;
import com.ad4screen.sdk.common.json.JsonTransformer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A DispatchRules object holds a series of {@link Event2}.
 */
public class DispatchRules implements JsonConvertible, JsonTransformer {

    /**
     * All {@link Event2} bundled in this dispatch rule.
     */
    public Event2[] events;

    /**
     * The JSON wrapper key names EventDispatch rather than DispatchRules.
     */
    private final String typeKey = "com.ad4screen.sdk.service.modules.tracking.model.EventDispatch";

    private final String eventsKey = "events";

    private JsonMapper mapper = new JsonMapper();

    /**
     * Search by Id in current events and return corresponding index.
     * @param eventId Id of event being searched.
     * @return Event corresponding index or "-1" if there are no events or the id is not found.
     */
    public int indexOfEvent(long eventId)
    {
        if(events == null)
        {
            return -1;
        }
        // Returns the first match, so a duplicate id later in the array is never found.
        for(int i=0;i<events.length;i++)
        {
            // Matches the decimal text of eventId exactly: 42 matches "42" but not "042". Events
            // with a null id never match.
            if(String.valueOf(eventId).equals(events[i].id))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Decode current object from given JSON.
     * @param json A JSON string representing the current object
     * @return The current object instance (after decoding)
     * @throws JSONException
     */
    public DispatchRules fromJson(String json) throws JSONException {
        final JSONObject object = new JSONObject(json);
        final JSONObject dispatchRules = object.getJSONObject(typeKey);

        final JSONArray eventArray = dispatchRules.getJSONArray(eventsKey);
        // Replaces any previous events array entirely. An empty JSON array gives a zero-length
        // array, not null.
        events = new Event2[eventArray.length()];
        for(int i=0;i<eventArray.length();i++)
        {
            // Each element is read as a string and decoded by the mapper into a new Event2.
            events[i] = mapper.fromJson(eventArray.getString(i), new Event2());
        }

        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        final JsonMapper mapper = new JsonMapper();
        final JSONObject json = new JSONObject();
        final JSONArray eventArray = new JSONArray();
        // events must be non-null here, unlike in indexOfEvent.
        for(int i=0;i<events.length;i++)
        {
            eventArray.put(mapper.toJson(events[i]));
        }
        final JSONObject content = new JSONObject();
        content.put(eventsKey, eventArray);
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
