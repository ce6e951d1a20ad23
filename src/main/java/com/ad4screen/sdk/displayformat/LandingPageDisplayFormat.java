/*
 * Turns a landing-page display format into JSON and back. toJSON adds the type name, the open mode
 * as its enum name and the converted display. parseJson, reached from both readJson and fromJson,
 * overwrites only the keys present in the input. The constructor sets the defaults that remain
 * whenever a key is missing.
 */
package com.ad4screen.sdk.displayformat;

import com.ad4screen.sdk.common.json.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class LandingPageDisplayFormat extends DisplayFormat {
    
    private final String typeName="com.ad4screen.sdk.model.displayformats.LandingPage";
    private final String openTypeKey="openType"; 
    private final String displayKey="display";
    
    private JsonConverter displayConverter;
  
    public Display display;
    public OpenType openType;
  
    public LandingPageDisplayFormat()
    {
        super();
        displayConverter = new JsonConverter();
        display = new Display();
        openType = OpenType.Webview;
    }
    
    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put("type", typeName);
        // Enum toString gives the constant name, for example "Webview", which is the exact string
        // valueOf expects when parsing.
        jsonObject.put(openTypeKey,openType.toString());
        JsonConverter converter=new JsonConverter();
        if(display != null){
            jsonObject.put(displayKey,converter.toJson(display));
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
    
    public LandingPageDisplayFormat parseJson(String jsonContentString) throws JSONException
    {
        JSONObject jsonObject=new JSONObject(jsonContentString);
        if(!jsonObject.isNull(displayKey)){
            // A fresh Display is handed to the converter as the target for the parsed values.
            display = displayConverter.fromJson(jsonObject.getString(displayKey),new Display());
        }
        if(!jsonObject.isNull(openTypeKey)){
            // valueOf is case-sensitive and throws IllegalArgumentException for any string other
            // than "Webview" or "System".
            openType = OpenType.valueOf(jsonObject.getString(openTypeKey));
        }
        return this;
    }
    
    @Override
    public String getType() {
        return typeName;
    }
    
    public enum OpenType{
        Webview,
        System
    }
}
