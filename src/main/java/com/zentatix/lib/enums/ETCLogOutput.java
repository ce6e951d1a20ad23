package com.zentatix.lib.enums;

/**
 * Where TCLogger writes the messages that pass the log level.
 */
public enum ETCLogOutput {
    /**
     * With NO_OUTPUT, TCLogger writes nowhere, whatever the level.
     */
    NO_OUTPUT,
    CONSOLE,
    WEB,
    FILE
}
