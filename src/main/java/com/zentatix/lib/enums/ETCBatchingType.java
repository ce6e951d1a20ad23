/*
 * Batching modes given to the waiting queue, each tied to a fixed int.
 */
package com.zentatix.lib.enums;

public enum ETCBatchingType
{
    NO_BATCHING(1),
    STATIC(2),
    AUTOMATIC(3);

    private final int value;
    ETCBatchingType(int val) { value = val; }
    public int getValue() { return this.value; }
}
