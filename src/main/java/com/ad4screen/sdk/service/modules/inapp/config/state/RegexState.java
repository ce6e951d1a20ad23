/*
 * A state condition that holds when the state stored under its name has an id fully matching a
 * case-insensitive regular expression. It converts to and from JSON nested under its type name.
 */
package com.ad4screen.sdk.service.modules.inapp.config.state;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegexState extends StateCondition
{
    public String name;
    public Pattern pattern;

    public RegexState()
    {
    }

    public RegexState(String name, String regex)
    {
        this.name = name;
        // Case-insensitive compilation mirrors State's equalsIgnoreCase id check. An invalid
        // expression throws PatternSyntaxException.
        this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }

    @Override
    public Object transform(String value) throws JSONException
    {
        return this.fromJSON(value);
    }

    @Override
    public boolean matches2(Map<String, State> states)
    {
        // The map is keyed by state name. A missing entry returns false, and so does a null name
        // or a null pattern.
        State other = states.get(this.name);
        if (other == null)
        {
            return false;
        }

        if (name == null)
        {
            return false;
        }
        if (!name.equals(other.name))
        {
            return false;
        }
        if (pattern != null)
        {
            // matches() requires the whole id to match, so pattern "hom" does not accept id
            // "home".
            return pattern.matcher(other.id).matches();
        }

        return false;
    }

    @Override
    public RegexState fromJSON(String json) throws JSONException
    {
        JSONObject type = new JSONObject(json);
        JSONObject state = type.getJSONObject(typeName());

        // This returns a new instance instead of filling this one, so callers must use the
        // returned value.
        return new RegexState(state.getString("name"), state.getString("regex"));
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject data = new JSONObject();
        JSONObject state = new JSONObject();

        state.put("name", this.name);
        // Only the pattern text is written. The constructor applies the case-insensitive flag
        // again on read.
        state.put("regex", this.pattern.pattern());

        data.put(typeName(), state);

        return data;
    }

    @Override
    public String typeName()
    {
        return "com.ad4screen.sdk.service.modules.inapp.model.states.RegexState";
    }
}
