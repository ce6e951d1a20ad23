/*
 * Wraps a url and a template name in one JSON object under KEY, shaped as {KEY: {"url": ...,
 * "templateName": ...}}, and reads that shape back into this instance. transform lets
 * JsonMapper.parse reach fromJSON, and typeName returns KEY.
 */
package com.ad4screen.sdk.displayformat;

import com.ad4screen.sdk.common.json.JsonConvertible;
import com.ad4screen.sdk.common.json.JsonTransformer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a landing page is shown: its url and the layout (template) that holds it.
 */
public class Display implements JsonConvertible<Display>, JsonTransformer {

    private static final String KEY = "com.ad4screen.sdk.model.displayformats.Display";

    public String url;
    public String templateName;

    @Override
    public Display fromJSON(String json) throws JSONException {
        // The wrapper key must be present, or getJSONObject throws JSONException.
        JSONObject display = new JSONObject(json).getJSONObject(KEY);
        // A url or template name that is absent or JSON null, as toJSON leaves a null value, reads
        // back as null.
        url = display.isNull("url") ? null : display.getString("url");
        templateName = display.isNull("templateName") ? null : display.getString("templateName");
        return this;
    }

    @Override
    public Object transform(String json) throws JSONException {
        return fromJSON(json);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject display = new JSONObject();
        display.put("url", url);
        display.put("templateName", templateName);
        return new JSONObject().put(KEY, display);
    }

    @Override
    public String typeName() {
        return KEY;
    }
}
