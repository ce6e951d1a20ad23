package com.zentatix.lib.enums;

/**
 * Application state (foreground or background)
 */
public enum ETCApplicationState
{
    /** Application is displayed in foreground */
    FOREGROUND(1),
    /** Application is in background */
    BACKGROUND(2);

    private final int value;
    /**
     * Each state carries a fixed int code: FOREGROUND is 1, BACKGROUND is 2.
     */
    ETCApplicationState(int val) { value = val; }
    public int getValue() { return this.value; }

}
