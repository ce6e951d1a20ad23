package com.zentatix.lib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules of a tag. The tag fires when every rule matches; a tag without rules always fires.
 */
public class TCCondition implements Serializable {

    public final List<TCRule> rules = new ArrayList<TCRule>();

    public TCCondition copyTCCondition() {
        TCCondition copy = new TCCondition();
        for (TCRule rule : rules) {
            // Each rule is copied with copyTCRule rather than shared with the original condition.
            copy.rules.add(rule.copyTCRule());
        }
        return copy;
    }

    public boolean match(TCDynamicResolver solver) {
        for (TCRule rule : rules) {
            // This stops at the first failing rule, so the rules after it are not evaluated.
            if (!rule.match(solver)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        String desc = "";
        for (TCRule rule : rules) {
            desc += rule.ruleType + " " + rule.operations + "\n";
        }
        return desc;
    }
}
