/*
 * Holds an ordered list of NamedFormat entries and writes them as a JSON array under "entries",
 * beside the base id, name and type. Reading passes each array element through DisplayFormat.read,
 * which picks the subclass by its "type" and sets its id and name, so entries keep their own
 * fields. readJson and fromJson both refill this instance through parseJson.
 */
package com.ad4screen.sdk.model.displayformat;

import com.ad4screen.sdk.displayformat.DisplayFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ordered list of child formats, addressed as name#index.
 */
public class ListFormat extends DisplayFormat {

    /**
     * Written as "type" and returned by getType, so DisplayFormat.read maps this string to
     * ListFormat.
     */
    private final String typeName = "com.ad4screen.sdk.model.displayformats.List";

    public NamedFormat[] entries = new NamedFormat[0];

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        json.put("type", typeName);
        JSONArray array = new JSONArray();
        for (NamedFormat entry : entries) {
            array.put(entry.toJSON());
        }
        json.put("entries", array);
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

    public ListFormat parseJson(String json) throws JSONException {
        JSONArray array = new JSONObject(json).optJSONArray("entries");
        // A missing "entries" array gives an empty list, replacing any earlier entries.
        entries = new NamedFormat[array == null ? 0 : array.length()];
        for (int i = 0; i < entries.length; i++) {
            // Each element's JSON text is read again as a whole format; it must carry
            // NamedFormat's type or the cast throws ClassCastException, and an unknown type leaves
            // a null entry.
            entries[i] = (NamedFormat) DisplayFormat.read(array.getString(i));
        }
        return this;
    }

    @Override
    public String getType() {
        return typeName;
    }
}
