package com.zentatix.lib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * (type, value) pairs kept in two parallel lists, in the order they were put.
 */
public class TCAdditionalParameters implements Serializable {

    public final List<String> parameterTypes = new ArrayList<String>();
    public final List<String> parameterValues = new ArrayList<String>();

    /**
     * Both lists grow together, so index i of each forms one pair. A repeated type is kept twice,
     * not replaced.
     */
    public void put(String type, String value) {
        parameterTypes.add(type);
        parameterValues.add(value);
    }
}
