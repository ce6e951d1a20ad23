package com.zentatix.lib;

import java.io.Serializable;
import java.util.List;

/**
 * One test of a rule: the "#var#" expression and the literal values it is compared with.
 */
public class TCConditionOperation implements Serializable {

    public final String testAgainst;
    public final List<String> possibleValues;

    public TCConditionOperation(String testAgainst, List<String> possibleValues) {
        this.testAgainst = testAgainst;
        // The list is kept as given, not copied, so later changes by the caller show here too.
        this.possibleValues = possibleValues;
    }

    @Override
    public String toString() {
        return testAgainst + " " + possibleValues;
    }
}
