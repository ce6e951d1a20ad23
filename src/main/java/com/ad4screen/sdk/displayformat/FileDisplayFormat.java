/*
 * Adds a fixed type name and a text content to the JSON built by the parent, and reads that
 * content back into this same instance. readJson and fromJson both route through parseJson, which
 * updates the fields in place and returns the receiver.
 */
package com.ad4screen.sdk.displayformat;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDisplayFormat extends DisplayFormat {
    
    private final String typeName="com.ad4screen.sdk.model.displayformats.File"; 
    private final String contentKey="content"; 
    
    public transient String content;
    
    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put("type", typeName);
        jsonObject.put(contentKey,content);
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
    
    public FileDisplayFormat parseJson(String jsonContentString) throws JSONException
    {
        JSONObject jsonObject=new JSONObject(jsonContentString);
        // isNull is true for a missing key or an explicit JSON null; in both cases the current
        // content is kept rather than cleared.
        if(!jsonObject.isNull(contentKey)){
            content = jsonObject.getString(contentKey);
        }
        return this;
    }
    
    @Override
    public String getType() {
        return typeName;
    }
    
}
