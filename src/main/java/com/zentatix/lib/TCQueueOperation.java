/*
 * Base queue operation that records its creation time and keeps a list of named waiting conditions
 * that must be cleared. treatWaitingCondition removes conditions by name, and the other methods
 * report what is still pending.
 */
package com.zentatix.lib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TCQueueOperation {
    private final List<TCWaitingCondition> waitingConditions;
    public final double timeStamp;

    public TCQueueOperation() {
        this.waitingConditions = new ArrayList<TCWaitingCondition>();
        // The timestamp is taken once, at construction, from the predefined variables' current
        // time, and never changes.
        this.timeStamp = TCPredefinedVariables.getInstance().getNow();
    }

    // base implementation does nothing
    public int treatOperation() {
        return -1;
    }

    public void treatWaitingCondition(String waitingConditionName) {
        synchronized (waitingConditions) {
            Iterator<TCWaitingCondition> iterator = waitingConditions.iterator();
            while (iterator.hasNext()) {
                TCWaitingCondition condition = iterator.next();
                // Every condition with a matching name is removed, not only the first one.
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                if (condition.getConditionName().equals(waitingConditionName)) {
                    iterator.remove();
                }
            }
        }
    }

    public boolean isWaitingforCondition(String conditionName) {
        synchronized (waitingConditions) {
            for (TCWaitingCondition condition : waitingConditions) {
                if (condition.getConditionName().equals(conditionName)) {
                    return true;
                }
            }
            return false;
        }
    }

    public int getWaitingConditionSize() {
        return waitingConditions.size();
    }

    public void addWaitingCondition(TCWaitingCondition condition) {
        waitingConditions.add(condition);
    }

    /**
     * Returns the live list rather than a copy, so callers see, and can change, the same
     * conditions this operation holds.
     */
    public List<TCWaitingCondition> getWaitingConditions() {
        return waitingConditions;
    }
}
