/*
 * Holds an in-app message and converts it to and from JSON nested under one class key. fromJSON
 * and transform both fill this instance in place and return it. toJSON writes the same key, so its
 * output nests the same way.
 */
package com.ad4screen.sdk.service.modules.inapp.config;

import android.os.Bundle;

import com.ad4screen.sdk.common.json.JsonConvertible;
import com.ad4screen.sdk.common.json.JsonTransformer;
import com.ad4screen.sdk.displayformat.DisplayFormat;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app message: the format to show, and the custom parameters handed to the app when it is
 * clicked.
 */
public class Message implements JsonConvertible<Message>, JsonTransformer {

    private static final String KEY = "com.ad4screen.sdk.service.modules.inapp.model.Message";

    public DisplayFormat format;

    public Bundle params = new Bundle();

    @Override
    public Message fromJSON(String json) throws JSONException {
        JSONObject message = new JSONObject(json).getJSONObject(KEY);
        format = DisplayFormat.read(message.getString("format"));
        // Params are replaced, not merged, so keys from an earlier read do not survive, and
        // without a "params" object the bundle ends up empty. For example, {"a":"1"} gives one
        // string param, a = "1".
        params = new Bundle();
        JSONObject custom = message.optJSONObject("params");
        if (custom != null) {
            for (Iterator<String> keys = custom.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.putString(key, custom.getString(key));
            }
        }
        return this;
    }

    @Override
    public Object transform(String json) throws JSONException {
        return fromJSON(json);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Every bundle value is read back with getString. format must be set, or the call below
        // throws.
        JSONObject custom = new JSONObject();
        for (String key : params.keySet()) {
            custom.put(key, params.getString(key));
        }
        JSONObject message = new JSONObject().put("format", format.toJSON()).put("params", custom);
        return new JSONObject().put(KEY, message);
    }

    @Override
    public String typeName() {
        return KEY;
    }
}
