// Stand-in for the Facebook SDK 3.x OpenGraphObject (the Graph API service can't be had here):
// the properties of an object to post.
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class OpenGraphObject {

    public static final class Factory {
        private Factory() {
        }

        public static OpenGraphObject createForPost(String type) {
            return new OpenGraphObject(type);
        }
    }

    private final JSONObject mJson = new JSONObject();

    private OpenGraphObject(String type) {
        put("type", type);
    }

    private void put(String name, Object value) {
        try {
            mJson.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getType() {
        return mJson.optString("type");
    }

    public void setImageUrls(List<String> urls) {
        JSONArray images = new JSONArray();
        for (String url : urls) {
            images.put(url);
        }
        put("image", images);
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public void setDescription(String description) {
        put("description", description);
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
