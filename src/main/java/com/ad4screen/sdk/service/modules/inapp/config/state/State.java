/*
 * A condition matching a stored state whose name and id equal this one's, with the id compared
 * ignoring case. It is also the value type of the map every condition is tested against.
 */
package com.ad4screen.sdk.service.modules.inapp.config.state;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class State extends StateCondition
{
    public String name;
    public String id;

    public State()
    {

    }

    public State(String name, String id)
    {
        this.name = name;
        this.id = id;
    }

    @Override
    public Object transform(String value) throws JSONException
    {
        return this.fromJSON(value);
    }

    @Override
    public boolean matches2(Map<String, State> states)
    {
        // An absent entry, or a null name or id on this condition, yields false.
        State other = states.get(this.name);
        if (other == null)
        {
            return false;
        }

        if (name == null || id == null)
        {
            return false;
        }
        if (!name.equals(other.name))
        {
            return false;
        }
        // For example, id "Home" matches a stored id "HOME".
        return id.equalsIgnoreCase(other.id);
    }

    @Override
    public State fromJSON(String json) throws JSONException
    {
        JSONObject type = new JSONObject(json);
        JSONObject state = type.getJSONObject(typeName());

        // Unlike RegexState, this fills the current instance and returns it.
        this.name = state.getString("name");
        this.id = state.getString("id");

        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject data = new JSONObject();
        JSONObject state = new JSONObject();

        state.put("name", this.name);
        state.put("id", this.id);

        data.put(typeName(), state);

        return data;
    }

    @Override
    public String typeName()
    {
        return "com.ad4screen.sdk.service.modules.inapp.model.states.State";
    }
}
