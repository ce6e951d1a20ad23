/*
 * Holds a list of Member objects and converts it to and from JSON: an object under classKey
 * holding a "members" array with one entry per member, each entry produced or read by JsonMapper.
 * toJSON and parse use the same two keys, so output of one can be read back by the other.
 */
package com.ad4screen.sdk.service.modules.member.link;

import com.ad4screen.sdk.common.json.JsonConvertible;
import com.ad4screen.sdk.common.json.JsonMapper;
import com.ad4screen.sdk.common.json.JsonTransformer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedMembers implements JsonConvertible, JsonTransformer
{
	private final String classKey = "com.ad4screen.sdk.service.modules.member.model.LinkedMembers";
	private final String jsonKey = "members";
	private JsonMapper mapper = new JsonMapper();
	public ArrayList<Member> members;
	
	public LinkedMembers()
	{
		this.members = new ArrayList<Member>();
	}
	
	public String getClassKey()
	{
		return classKey;
	}
	
	public Object fromJSON(String json) throws JSONException
	{
		return parse(json);
	}
	
	/**
	 * A null string gives a new empty instance. Otherwise entries are appended to this instance's
	 * existing list and this instance is returned. A missing classKey or members key raises
	 * JSONException.
	 */
	public LinkedMembers parse(String json) throws JSONException
	{
		LinkedMembers converted = this;
		
		if(json == null)
		{
			converted = new LinkedMembers();
		}
		else
		{
			JSONObject obj = new JSONObject(json);
			obj = obj.getJSONObject(classKey);
			JSONArray jsonMembers = obj.getJSONArray(jsonKey);
			
			for(int i=0; i< jsonMembers.length(); i++)
			{
				this.members.add(mapper.deserialize(jsonMembers.getString(i), new Member()));
			}
		}
		
		return converted;
	}

	public JSONObject toJSON() throws JSONException 
	{
		JSONObject json = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		
		JSONArray jsonMembers = new JSONArray();
		for(Member member : members)
		{
			jsonMembers.put(new JsonMapper().serialize(member));
		}
		
		jsonObj.put(jsonKey, jsonMembers);
		
		json.put(classKey, jsonObj);
		
		return json;
	}
}
