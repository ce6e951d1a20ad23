/*
 * Wraps a single child DisplayFormat and converts it to and from JSON. toJSON adds the type name
 * and the child's own JSON under "value". Both read entry points go through parseJson, which fills
 * this instance and returns it.
 */
package com.ad4screen.sdk.model.displayformat;

import com.ad4screen.sdk.displayformat.DisplayFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named wrapper around one child format.
 */
public class NamedFormat extends DisplayFormat {

    private final String typeName = "com.ad4screen.sdk.model.displayformats.Named";

    public DisplayFormat value;

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        json.put("type", typeName);
        if (value != null) {
            json.put("value", value.toJSON());
        }
        return json;
    }

    @Override
    public DisplayFormat readJson(String json) throws JSONException {
        return parseJson(json);
    }

    @Override
    public Object fromJson(String json) throws JSONException {
        return parseJson(json);
    }

    public NamedFormat parseJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // A missing or null "value" leaves the wrapper empty. Otherwise the child is rebuilt by
        // DisplayFormat.read from the string form.
        value = object.isNull("value") ? null : DisplayFormat.read(object.getString("value"));
        return this;
    }

    @Override
    public String getType() {
        return typeName;
    }
}
