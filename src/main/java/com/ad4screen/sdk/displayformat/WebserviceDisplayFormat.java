/*
 * Holds a web service URL for a display format. It writes the URL with a fixed type name on top of
 * the parent's JSON and reads it back in place through parseJson, which both readJson and fromJson
 * call.
 */
package com.ad4screen.sdk.displayformat;

import org.json.JSONException;
import org.json.JSONObject;

public class WebserviceDisplayFormat extends DisplayFormat {
    
    private final String typeName="com.ad4screen.sdk.model.displayformats.Webservice";
    private final String urlKey="url";
    public String url;
    
    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put("type", typeName);
        // org.json drops the key when the value is null, so a null url produces no url entry and
        // parsing leaves the field unchanged.
        jsonObject.put(urlKey,url);
        return jsonObject;
    }

    @Override
    public DisplayFormat readJson(String jsonContentString) throws JSONException {
        return parseJson(jsonContentString);
    }
    
    @Override
    public Object fromJson(String jsonContentString) throws JSONException {
        return parseJson(jsonContentString);
    }
    
    public WebserviceDisplayFormat parseJson(String jsonContentString) throws JSONException
    {
         JSONObject jsonObject=new JSONObject(jsonContentString);
        if(!jsonObject.isNull(urlKey)){
            url = jsonObject.getString(urlKey);
        }
        return this;
    }
    
    @Override
    public String getType() {
        return typeName;
    }
}
