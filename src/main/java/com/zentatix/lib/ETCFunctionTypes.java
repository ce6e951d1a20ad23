package com.zentatix.lib;

/**
 * Function types named by the "type" attribute of a container function.
 */
public enum ETCFunctionTypes {
    REPLACE, MAPPED, SPLIT, CONCAT, CONVERT, UNKNOWN;

    /**
     * Matching ignores case; a null or unknown name gives UNKNOWN, never null.
     */
    public static ETCFunctionTypes getTypeByName(String name) {
        for (ETCFunctionTypes type : values()) {
            // equalsIgnoreCase(null) is false, so a null name falls through every type to UNKNOWN.
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
