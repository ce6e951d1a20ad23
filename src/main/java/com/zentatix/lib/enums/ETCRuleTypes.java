/*
 * Lists the kinds of condition rule and maps rule-type text to them, ignoring case.
 */
package com.zentatix.lib.enums;

/**
 * String values taken from the containers
 */
public enum ETCRuleTypes {
    EQUAL, NOTEQUAL,
    OR, NOR, NAND,
    ORMULTIPLE, NORMULTIPLE, ANDMULTIPLE, NANDMULTIPLE,
    CONTAINS, DOESNTCONTAIN,
    EXISTS,
    GREATERTHAN, NOTGREATERTHAN, LESSTHAN, NOTLESSTHAN,
    ISEMPTY,
    SAMPLING,
    /**
     * Fallback for any rule-type text that is not recognised.
     */
    UNKNOWN;

    /**
     * The multiple variants are read from the short spellings ORMULTI, NORMULTI, ANDMULTI and
     * NANDMULTI, so "ORMULTIPLE" gives UNKNOWN. Case is ignored, so "equal" gives EQUAL, and null
     * or unmatched text gives UNKNOWN because equalsIgnoreCase returns false.
     */
    public static ETCRuleTypes getTypeFromString(final String ruleType) {
        return ("EQUAL".equalsIgnoreCase(ruleType) ? EQUAL :
                "NOTEQUAL".equalsIgnoreCase(ruleType) ? NOTEQUAL :
                "OR".equalsIgnoreCase(ruleType) ? OR :
                "NOR".equalsIgnoreCase(ruleType) ? NOR :
                "NAND".equalsIgnoreCase(ruleType) ? NAND :
                "ORMULTI".equalsIgnoreCase(ruleType) ? ORMULTIPLE :
                "NORMULTI".equalsIgnoreCase(ruleType) ? NORMULTIPLE :
                "ANDMULTI".equalsIgnoreCase(ruleType) ? ANDMULTIPLE :
                "NANDMULTI".equalsIgnoreCase(ruleType) ? NANDMULTIPLE :
                "CONTAINS".equalsIgnoreCase(ruleType) ? CONTAINS :
                "DOESNTCONTAIN".equalsIgnoreCase(ruleType) ? DOESNTCONTAIN :
                "EXISTS".equalsIgnoreCase(ruleType) ? EXISTS :
                "GREATERTHAN".equalsIgnoreCase(ruleType) ? GREATERTHAN :
                "NOTGREATERTHAN".equalsIgnoreCase(ruleType) ? NOTGREATERTHAN :
                "LESSTHAN".equalsIgnoreCase(ruleType) ? LESSTHAN :
                "NOTLESSTHAN".equalsIgnoreCase(ruleType) ? NOTLESSTHAN :
                "ISEMPTY".equalsIgnoreCase(ruleType) ? ISEMPTY :
                "SAMPLING".equalsIgnoreCase(ruleType) ? SAMPLING : UNKNOWN);
    }
}
