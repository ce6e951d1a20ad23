package com.zentatix.lib;

import java.io.Serializable;

/**
 * A variable a hit waits for, one of "#TC_LATITUDE#", "#TC_LONGITUDE#", "#IP#" or "#TC_IDFA#".
 */
public class TCWaitingCondition implements Serializable {

    /**
     * The name includes its hashes, e.g. "#IP#", matching the key TCPredefinedVariables stores.
     */
    private final String conditionName;

    public TCWaitingCondition(String conditionName) {
        this.conditionName = conditionName;
    }

    public String getConditionName() {
        return conditionName;
    }

    @Override
    public String toString() {
        return conditionName;
    }
}
