package com.galvizo.square.api;

/**
 * Receives every line the logger writes.
 */
public interface LogListener {

    /**
     * Gets the final text after formatting, without tag or level.
     */
    public void onLog(String message);
}
