/*
 * Reads and writes a popup as a flat JSON object: the base id and name, "type" set to the popup
 * type string, the message and an array of buttons. A button's target can be any format; it is
 * written through its own toJSON and read back with DisplayFormat.read, so popups can nest.
 * readJson and fromJson both refill this instance through parseJson and return it.
 */
package com.ad4screen.sdk.display.format;

import com.ad4screen.sdk.displayformat.DisplayFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog: a message and its buttons; a button opens its target format, if it has one.
 */
public class PopupDisplayFormat extends DisplayFormat {

    /**
     * The same string is written as "type" and returned by getType, which is how
     * DisplayFormat.read picks this class.
     */
    private final String typeName = "com.ad4screen.sdk.model.displayformats.Popup";

    public String message;
    public Button[] buttons = new Button[0];

    public static class Button {
        public String id;
        public String label;
        public DisplayFormat target;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        json.put("type", typeName);
        json.put("message", message);
        JSONArray array = new JSONArray();
        for (Button button : buttons) {
            JSONObject b = new JSONObject().put("id", button.id).put("label", button.label);
            // A button with no target leaves out the "target" key, which parseJson reads back as
            // null.
            if (button.target != null) {
                b.put("target", button.target.toJSON());
            }
            array.put(b);
        }
        json.put("buttons", array);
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

    /**
     * Fills only message and buttons; DisplayFormat.read sets id and name after this returns.
     */
    public PopupDisplayFormat parseJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        message = object.isNull("message") ? null : object.getString("message");
        JSONArray array = object.optJSONArray("buttons");
        // A missing "buttons" array gives zero buttons, replacing any earlier ones.
        buttons = new Button[array == null ? 0 : array.length()];
        for (int i = 0; i < buttons.length; i++) {
            JSONObject b = array.getJSONObject(i);
            buttons[i] = new Button();
            // A missing id or label reads as an empty string, not null.
            buttons[i].id = b.optString("id");
            buttons[i].label = b.optString("label");
            // getString gives the nested object's JSON text; a target of unknown type reads as
            // null.
            buttons[i].target = b.isNull("target") ? null : DisplayFormat.read(b.getString("target"));
        }
        return this;
    }

    @Override
    public String getType() {
        return typeName;
    }
}
