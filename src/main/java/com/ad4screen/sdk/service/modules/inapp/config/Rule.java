/*
 * Holds a targeting rule and converts it to and from JSON nested under a class key. Each condition
 * is stored as its own JSON and, on reading, becomes a RegexState or a State depending on which
 * type key it carries. matches checks every condition against a map of states.
 */
package com.ad4screen.sdk.service.modules.inapp.config;

import com.ad4screen.sdk.common.json.JsonConvertible;
import com.ad4screen.sdk.common.json.JsonMapper;
import com.ad4screen.sdk.common.json.JsonTransformer;
import com.ad4screen.sdk.service.modules.inapp.config.state.RegexState;
import com.ad4screen.sdk.service.modules.inapp.config.state.State;
import com.ad4screen.sdk.service.modules.inapp.config.state.StateCondition;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app targeting rule: when all its state conditions match, the message it names is shown.
 */
public class Rule implements JsonConvertible<Rule>, JsonTransformer {

    private static final String KEY = "com.ad4screen.sdk.service.modules.inapp.model.Rule";

    public String id;

    /** Path of the message to show (a key of InAppConfig.messages). */
    public String message;

    public StateCondition[] conditions = new StateCondition[0];

    /** True when every condition matches the given states (keyed by state name). */
    public boolean matches(Map<String, State> states) {
        for (StateCondition condition : conditions) {
            if (!condition.matches2(states)) {
                return false;
            }
        }
        // Reached only when no condition failed, so a rule with an empty conditions array never
        // matches.
        return conditions.length > 0;
    }

    @Override
    public Rule fromJSON(String json) throws JSONException {
        JSONObject rule = new JSONObject(json).getJSONObject(KEY);
        // id is optional and becomes an empty string when absent. message and conditions must be
        // present, or JSONException is thrown.
        id = rule.optString("id");
        message = rule.getString("message");
        JSONArray array = rule.getJSONArray("conditions");
        JsonMapper mapper = new JsonMapper();
        conditions = new StateCondition[array.length()];
        for (int i = 0; i < array.length(); i++) {
            String condition = array.getString(i);
            // The choice depends on whether the condition's JSON has RegexState's type name as a
            // key. A condition written by RegexState.toJSON therefore reads back as a RegexState,
            // and anything else as a plain State.
            boolean regex = new JSONObject(condition).has(new RegexState().typeName());
            conditions[i] = mapper.parse(condition, regex ? new RegexState() : new State());
        }
        return this;
    }

    @Override
    public Object transform(String json) throws JSONException {
        return fromJSON(json);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONArray array = new JSONArray();
        for (StateCondition condition : conditions) {
            array.put(condition.toJSON());
        }
        JSONObject rule = new JSONObject().put("id", id).put("message", message).put("conditions", array);
        return new JSONObject().put(KEY, rule);
    }

    @Override
    public String typeName() {
        return KEY;
    }
}
