/*
 * Holds what one configuration yields: header values, named functions, the container's own
 * variables and its tags. Functions are found by name with a linear scan. The variables that the
 * tags refer to are gathered, so callers can see which ones are needed.
 */
package com.zentatix.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed configuration: header, functions, container vars and tags.
 */
public class TCContainer {

    /** Refresh period in milliseconds */
    public double frequency;
    public int siteID;
    public String IP = "";
    public String sampleVersion = "Unknown";
    public final List<TCFunction> functions = new ArrayList<TCFunction>();
    public final TCDynamicStore dynamicStore = new TCDynamicStore();
    public List<TCTag> tags = new ArrayList<TCTag>();

    public TCFunction getFunctionByName(String name) {
        for (TCFunction function : functions) {
            // Matching is case-sensitive, and the first function with that name is taken; callers
            // get null when none matches.
            if (function.getName().equals(name)) {
                return function;
            }
        }
        return null;
    }

    public void put(String key, TCShadowValue value) {
        dynamicStore.put(key, value);
    }

    /**
     * Every "#X#" the tags use in their parameters, URLs and conditions, each once.
     */
    public List<String> getDynamicVariablesFromTags() {
        List<String> variables = new ArrayList<String>();
        for (TCTag tag : tags) {
            // Each tag's list starts with the variables in its URL. It then adds those in each
            // parameter value, in key order, and finally those in each condition test.
            List<String> found = new ArrayList<String>(TCParser.getDynamicVariables(tag.url));
            for (String key : tag.dynamicStore.orderedKeys) {
                found.addAll(TCParser.getDynamicVariables(tag.get(key)));
            }
            for (TCRule rule : tag.condition.rules) {
                for (TCConditionOperation operation : rule.operations) {
                    found.addAll(TCParser.getDynamicVariables(operation.testAgainst));
                }
            }
            for (String variable : found) {
                // The contains check keeps the first place a variable appears, so the result
                // follows tag order; this costs one list scan per variable.
                if (!variables.contains(variable)) {
                    variables.add(variable);
                }
            }
        }
        return variables;
    }
}
