/*
 * Logging contract for the SDK: an on/off switch, a LogListener callback, and levelled methods
 * that take a message with optional varargs parameters.
 */
package com.galvizo.square.api;

public interface SdkLogger {

    public void setEnabled(boolean logable);

    public void setCallback(LogListener callback);

    public void logDebug(String message, Object... parameters);

    public void logInfo(String message, Object... parameters);

    public void logWarn(String message, Object... parameters);

    public void logError(String message, Object... parameters);

    public void logAssert(String message, Object... parameters);

    public void logFormatted(String message, Object... parameters);

    public void logMessage(String message);

}
