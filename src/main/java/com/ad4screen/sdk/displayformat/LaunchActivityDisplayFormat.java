/*
 * Stores an Android Intent as part of a display format's JSON and restores it, leaving the
 * Intent's own encoding and decoding to IntentJson. Both readJson and fromJson go through
 * parseJson, which fills this instance and returns it.
 */
package com.ad4screen.sdk.displayformat;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivityDisplayFormat extends DisplayFormat {
    
    private final String typeName="com.ad4screen.sdk.model.displayformats.LaunchActivity";
    private final String intentKey="intent"; 
    public Intent intent;
    
    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put("type", typeName);
        // A null intent writes no intent key, so a later parse leaves the field untouched.
        if(intent!=null){
            jsonObject.put(intentKey,IntentJson.toJson(intent));
        }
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
    
    public LaunchActivityDisplayFormat parseJson(String jsonContentString) throws JSONException
    {
        JSONObject jsonObject=new JSONObject(jsonContentString);
        if(!jsonObject.isNull(intentKey)){
            // A new, empty Intent is passed as the object IntentJson fills from the stored string.
            intent = IntentJson.fromJson(jsonObject.getString(intentKey), new Intent());
        }
        return this;
    }
    
    @Override
    public String getType() {
        return typeName;
    }
}
