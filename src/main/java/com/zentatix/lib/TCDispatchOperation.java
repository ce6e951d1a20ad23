package com.zentatix.lib;

/**
 * Queue operation that hands its hit to TCDispatcher.processValidHit when run.
 */
public class TCDispatchOperation extends TCQueueOperation {

    public final TCHit hit;

    public TCDispatchOperation(TCHit aHit) {
        super();

        hit = aHit;
    }

    @Override
    public int treatOperation() {

        TCDispatcher.getInstance().processValidHit(this.hit);
        // Returns 0 for every hit, whatever processValidHit does.
        return 0;
    }

    @Override
    public void treatWaitingCondition(String waitingVariable) {
        String value = TCPredefinedVariables.getInstance().get(waitingVariable);
        for (String key : hit.tag.dynamicStore.orderedKeys) {
            // Each tag parameter whose value equals the waited-for variable's name gets that
            // variable's current predefined value before the base class resumes.
            if (hit.tag.get(key).equals(waitingVariable)) {
                hit.tag.put(key, value);
            }
        }

        super.treatWaitingCondition(waitingVariable);
    }
}
