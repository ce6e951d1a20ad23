package com.ad4screen.sdk.displayformat;

import com.ad4screen.sdk.display.format.PopupDisplayFormat;
import com.ad4screen.sdk.model.displayformat.ListFormat;
import com.ad4screen.sdk.model.displayformat.NamedFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Something the SDK shows: a landing page, a popup, an activity to start, a web service to call...
 * Its JSON carries the base fields, and "type" names the subclass.
 */
public abstract class DisplayFormat {

    public String id;

    /** The path name of this format (e.g. "Menu#0"). */
    public String name;

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        return json;
    }

    public abstract DisplayFormat readJson(String json) throws JSONException;

    public abstract Object fromJson(String json) throws JSONException;

    public abstract String getType();

    /** Reads a format of any type from its JSON, or null for an unknown type. */
    public static DisplayFormat read(String json) throws JSONException {
        // A missing "type" gives "", which matches no format, so the result is null.
        JSONObject object = new JSONObject(json);
        String type = object.optString("type");
        // A fresh instance of every type per call; the matching one is filled by readJson and
        // returned.
        DisplayFormat[] formats = {new FileDisplayFormat(), new LandingPageDisplayFormat(), new LaunchActivityDisplayFormat(),
                new WebserviceDisplayFormat(), new PopupDisplayFormat(), new NamedFormat(), new ListFormat()};
        for (DisplayFormat format : formats) {
            if (format.getType().equals(type)) {
                // Subclasses read only their own fields; id and name are set here, after readJson.
                DisplayFormat read = format.readJson(json);
                read.id = object.isNull("id") ? null : object.getString("id");
                read.name = object.isNull("name") ? null : object.getString("name");
                return read;
            }
        }
        return null;
    }
}
