/*
 * Holds the variables of one call in its own TCDynamicStore, filled entry by entry from a table or
 * through put. toString prints them in the store's key order.
 */
package com.zentatix.lib;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * The variables of one execute call, e.g. "#type_event#" = "click".
 */
public class TCAppVars implements Serializable {

    private final TCDynamicStore dynamicStore;

    public TCAppVars() {
        this.dynamicStore = new TCDynamicStore();
    }

    public TCAppVars(Hashtable<String, String> parameters) {
        this();
        // Hashtable iteration order is unspecified, so the store's key order need not follow the
        // order in which the table was built.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public void put(String key, String value) {
        dynamicStore.put(key, value);
    }

    public TCDynamicStore getDynamicStore() {
        return dynamicStore;
    }

    @Override
    public String toString() {
        String desc = "";
        for (String key : dynamicStore.orderedKeys) {
            desc += key + " = " + dynamicStore.get(key) + "\n";
        }
        return desc;
    }
}
