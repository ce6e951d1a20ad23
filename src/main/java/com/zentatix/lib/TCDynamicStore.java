/*
 * Holds dynamic variables in a Hashtable of shadow values, plus a list that records the order in
 * which keys were first added, which is the order iteration follows. putMapList flattens a list of
 * row maps into keys shaped "key[field][row]". recoverMapList rebuilds row maps from keys of the
 * form "#name#[field][row]".
 */
package com.zentatix.lib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Store of dynamic variables, keeping the insertion order of the keys.
 */
public class TCDynamicStore implements ITCDynamicStore, Serializable {

    /**
     * Stays null until putAdditionalParameter first creates it.
     */
    public TCAdditionalParameters additionalParameters;

    //the dynamic store itself
    public final Map<String, TCShadowValue> dynamicStore;
    /**
     * Holds each key of dynamicStore exactly once. put appends only new keys, so overwriting a
     * value keeps the key's original position, and remove drops the key from both collections.
     */
    public final List<String> orderedKeys;

    /**
     * Default constructor
     */
    public TCDynamicStore() {
        this.dynamicStore = new Hashtable<>();
        this.orderedKeys = new ArrayList<>();
    }

    List<HashMap<String, String>> recoverMapList(Boolean withKey) {
        List<HashMap<String, String>> mapList = new ArrayList<>();
        Pattern rowPattern = Pattern.compile("#[^#]+#\\[[^\\]]+\\]\\[[0-9]+\\]");
        Pattern argPattern = Pattern.compile("\\[[^\\]]+\\]");
        for (String key : orderedKeys) {
            Matcher rowMatcher = rowPattern.matcher(key);
            if (rowMatcher.find()) {
                String matched = rowMatcher.group();
                Matcher argMatcher = argPattern.matcher(matched);
                List<String> argList = new ArrayList<>();
                while (argMatcher.find()) {
                    argList.add(argMatcher.group());
                }
                if (argList.size() == 2) {
                    String sIndex = argList.get(1);
                    // The pattern admits only digits in this position, so the parse sees a number.
                    // Missing rows are filled with empty maps, so a key for row 2 that is seen
                    // first still lands at index 2.
                    int index = Integer.valueOf(removeBracket(sIndex));
                    while (index >= mapList.size()) {
                        HashMap<String, String> map = new HashMap<>();
                        mapList.add(map);
                    }
                    // For "#ITEMS#[name][1]" the row is 1. With withKey, the entry key is the
                    // variable TCParser extracts followed by "[name]"; otherwise it is just
                    // "name".
                    if (withKey) {
                        mapList.get(index).put(TCParser.getDynamicVariables(matched).get(0) + argList.get(0), get(key));
                    } else {
                        mapList.get(index).put(removeBracket(argList.get(0)), get(key));
                    }
                }
            }
        }
        return mapList;
    }

    private String removeBracket(String entry) {
        return entry.replace("[", "").replace("]", "");
    }

    /**
     * Copies entries in the source's key order, storing the same TCShadowValue instances.
     */
    public void put(TCDynamicStore store) {
        for (String key : store.orderedKeys) {
            put(key, store.getShadowValue(key));
        }
    }

    /**
     * dynamicStore is a Hashtable, so a null value throws NullPointerException; a null key is
     * ignored.
     */
    public void put(String key, TCShadowValue value) {
        if (key != null) {
            if (!orderedKeys.contains(key)) {
                orderedKeys.add(key);
            }
            dynamicStore.put(key, value);
        }
    }

    public void put(String key, String value) {
        if (key != null) {
            if (!orderedKeys.contains(key)) {
                orderedKeys.add(key);
            }
            TCShadowValue shadowValue = new TCShadowValue(value);
            dynamicStore.put(key, shadowValue);
        }
    }

    public TCShadowValue getShadowValue(String key) {
        return dynamicStore.get(key);
    }

    public String get(String key) {
        TCShadowValue shadowValue = dynamicStore.get(key);
        return shadowValue != null ? shadowValue.variableValue : null;
    }

    public TCShadowValue remove(String key) {
        orderedKeys.remove(key);
        return dynamicStore.remove(key);
    }

    public void putMapList(String key, List<HashMap<String, String>> mapList) {
        int listIndex = 0;
        for (HashMap<String, String> map : mapList) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Locale.US keeps the row digits independent of the device locale. For example,
                // key "#ITEMS#" with rows [{name=a}, {name=b}] produces "#ITEMS#[name][0]" = a and
                // "#ITEMS#[name][1]" = b.
                String rowKey = String.format(Locale.US, "%s[%s][%d]", key, entry.getKey(), listIndex);
                put(rowKey, entry.getValue());
            }
            listIndex++;
        }
    }

    public void removeMapList(String key) {
        String variable = TCParser.getDynamicVariables(key).get(0);
        if (variable != null && !variable.isEmpty()) {
            List<String> toBeRemoved = new ArrayList<>();
            for (String oKey : orderedKeys) {
                // Substring matching removes every key that contains the variable, including all
                // of its row keys.
                if (oKey.contains(variable)) {
                    toBeRemoved.add(oKey);
                }
            }
            for (String tbr : toBeRemoved) {
                remove(tbr);
            }
        }
    }

    public void putAdditionalParameter(String type, String value) {
        if (additionalParameters == null) {
            additionalParameters = new TCAdditionalParameters();
        }
        additionalParameters.put(type, value);
    }
}
