/*
 * Resolves dynamic placeholders in tag parameters and URLs by looking them up across an ordered
 * list of stores, where the first store returning a non-null value wins.
 * solveDynamicVariablesInTag substitutes known values and then runs each value's attached
 * functions. emptyNonExistingParametersInTag is a separate, later step that strips whatever
 * placeholders are still unresolved.
 */
package com.zentatix.lib;

import java.util.ArrayList;
import java.util.List;

public class TCDynamicResolver {

    private final ArrayList<ITCDynamicStore> storeList;

    public TCDynamicResolver() {
        this.storeList = new ArrayList<>();
    }

    public void addStore(ITCDynamicStore store) {
        if (store != null) {
            storeList.add(store);
        }
    }

    /**
     * An index at or past the end appends through addStore. A smaller index inserts the store at
     * that position and shifts later stores back, so the inserted store takes priority over them
     * in get and isKnown.
     */
    public void insertStore(ITCDynamicStore store, int index) {
        if (index >= storeList.size()) {
            addStore(store);
        } else {
            storeList.add(index, store);
        }
    }

    /**
     * Null or empty names are reported as unknown; otherwise this returns true as soon as any
     * store holds a non-null value, the same rule get uses.
     */
    public Boolean isKnown(String variableName) {
        if (variableName != null && !variableName.isEmpty()) {
            for (ITCDynamicStore store : storeList) {
                String value = store.get(variableName);
                if (value != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public void solveDynamicVariablesInTag(TCTag tag) {
        solveTagParameters(tag);
        solveTagURL(tag);
    }

    void solveTagParameters(TCTag tag) {
        // The time-based predefined values are recomputed at most once per tag, before any
        // substitution reads them. The check compares whole values, so a parameter such as
        // "t=#TC_NOW#" does not trigger it.
        if (checkIfTimeChangingVariableExists(tag)) {
            TCPredefinedVariables.getInstance().computeTimeChangingVariables();
        }

        for (String key : tag.dynamicStore.orderedKeys) {
            tag.put(key, replaceKnownValues(tag.getShadowValue(key)));
        }
    }

    private boolean checkIfTimeChangingVariableExists(TCTag tag) {
        boolean found = false;
        for (String parameter : tag.dynamicStore.orderedKeys) {
            String value = tag.get(parameter);
            if (value.equals("#TC_NOW#")
                    || value.equals("#TC_NOW_MS#")
                    || value.equals("#TC_NAV_TIMESTAMP_CURRENT_CALL#")
                    || value.equals("#TC_NAV_TIMESTAMP_CURRENT_CALL_MS#")
                    || value.equals("#TC_SESSION_DURATION#")
                    || value.equals("#TC_SESSION_DURATION_MS#")
                    || value.equals("#TC_FOREGROUND_TIME#")
                    || value.equals("#TC_DELTA_FOREGROUND_TIME#")
                    || value.equals("#TC_BACKGROUND_TIME#")
                    || value.equals("#TC_DELTA_BACKGROUND_TIME#")) {
                found = true;
                break;
            }
        }

        return found;
    }

    void solveTagURL(TCTag tag) {
        if (tag.url != null && !tag.url.isEmpty()) {
            tag.url = replaceKnownValues(tag.url);
        }
    }

    public String replaceKnownValues(String toReplace) {
        return replaceKnownValues(new TCShadowValue(toReplace)).variableValue;
    }

    /**
     * Each placeholder TCParser finds is replaced at every occurrence with the first store's
     * value, and unknown placeholders stay as written; the functions then run in order on the
     * result without a store. For example, "id=#X#" with a store mapping the matched placeholder
     * to "7" becomes "id=7" before the functions apply. The returned value is a new TCShadowValue
     * with the same function list.
     */
    public TCShadowValue replaceKnownValues(TCShadowValue toReplace) {
        List<String> matches = TCParser.getDynamicVariables(toReplace.variableValue);
        String replacedValue = toReplace.variableValue;
        for (String match : matches) {
            String replaceBy = get(match);
            if (replaceBy != null) {
                replacedValue = replacedValue.replace(match, replaceBy);
            }
        }
        for (TCFunction function : toReplace.variableFunctions) {
            replacedValue = function.apply(replacedValue);
        }
        return new TCShadowValue(replacedValue, toReplace.variableFunctions);
    }

    public String valueInternalVariables(TCShadowValue shadowValue, TCDynamicStore store) {
        String result;
        // A value shaped like "#name#[field]" refers to array rows, and its first such match is
        // passed as the key, together with the store, to each function. Each call overwrites
        // result, so only the last function's output is kept, and with no functions the result is
        // empty.
        List<String> matched = TCParser.matchRegexp(shadowValue.variableValue, "#[^#]+#\\[[^\\]]+\\]");
        if (matched != null && matched.size() > 0) {
            String key = matched.get(0);
            result = "";
            for (TCFunction function : shadowValue.variableFunctions) {
                result = function.apply(key, store);
            }
        } else {
            result = replaceKnownValues(shadowValue).variableValue;
        }
        return result;
    }

    String get(String key) {
        String value;
        for (ITCDynamicStore store : storeList) {
            value = store.get(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Values exactly equal to "#TC_EMPTY_VARIABLE_REMOVE_EQUAL#" are skipped so that marker
     * survives; every other value loses its unresolved placeholders.
     */
    public static void emptyNonExistingParametersInTag(TCTag tag) {
        for (String key : tag.dynamicStore.orderedKeys) {
            if (!tag.get(key).equals("#TC_EMPTY_VARIABLE_REMOVE_EQUAL#")) {
                tag.put(key, replaceValuesWithNil(tag.get(key)));
            }
        }
    }

    private static String replaceValuesWithNil(String toReplace) {
        // Array references such as "#A#[b]" are removed whole before plain placeholders, so the
        // bracket part is not left behind once the variable name is gone.
        List<String> arrayMatch = TCParser.matchRegexp(toReplace, "#[^#]+#\\[[^\\]]+\\]");
        String replacedValue = toReplace;
        for (String match : arrayMatch) {
            replacedValue = replacedValue.replace(match, "");
        }
        List<String> matches = TCParser.getDynamicVariables(replacedValue);
        for (String match : matches) {
            replacedValue = replacedValue.replace(match, "");
        }
        return replacedValue;
    }
}
