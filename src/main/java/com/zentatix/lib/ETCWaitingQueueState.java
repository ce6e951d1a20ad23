package com.zentatix.lib;

/**
 * State of a TCWaitingQueue. Codes start at 1; OFFLINE is 2.
 */
public enum ETCWaitingQueueState {
    /** Operations run as soon as they are ready */
    WAITING(1),
    /** Operations are kept until the queue is set back to WAITING */
    OFFLINE(2);

    /**
     * getValue returns the code, e.g. 1 for WAITING, while ordinal() would give 0.
     */
    private final int value;
    ETCWaitingQueueState(int val) { value = val; }
    public int getValue() { return this.value; }
}
