/*
 * Every method here ends in write, which drops lines below ERROR while logging is off, builds the
 * final text from the message and parameters, prints it under one tag and then hands the same text
 * to the listener.
 */
package com.galvizo.square.api;

import android.util.Log;

/**
 * Logger on android.util.Log under the tag "GalviZo"; errors are always written, the other levels
 * only once enabled (debug mode).
 */
public class DefaultLogger implements SdkLogger {
    private static final String TAG = "GalviZo";
    /**
     * Off by default, so only ERROR and ASSERT lines get through until setEnabled(true) is called.
     */
    private boolean enabled = false;
    private LogListener callback = null;

    public void setEnabled(boolean logable) {
        enabled = logable;
    }

    public void setCallback(LogListener callback) {
        this.callback = callback;
    }

    public void logDebug(String message, Object... parameters) {
        write(Log.DEBUG, message, parameters);
    }

    public void logInfo(String message, Object... parameters) {
        write(Log.INFO, message, parameters);
    }

    public void logWarn(String message, Object... parameters) {
        write(Log.WARN, message, parameters);
    }

    public void logError(String message, Object... parameters) {
        write(Log.ERROR, message, parameters);
    }

    public void logAssert(String message, Object... parameters) {
        write(Log.ASSERT, message, parameters);
    }

    public void logFormatted(String message, Object... parameters) {
        write(Log.INFO, message, parameters);
    }

    public void logMessage(String message) {
        // Passes no parameters, so the message is printed verbatim even when it contains a percent
        // sign.
        write(Log.INFO, message);
    }

    public void error(String message, Object... parameters) {
        logError(message, parameters);
    }

    /**
     * The tag given here becomes a prefix of the text, joined with a space; the line is still
     * printed under TAG.
     */
    public void e(String tag, String message) {
        write(Log.ERROR, tag + " " + message);
    }

    /**
     * Parameters are formatted into the message when it has format specifiers, else appended.
     */
    private void write(int level, String message, Object... parameters) {
        // Android's levels rise from DEBUG (3) through INFO and WARN to ERROR (6) and ASSERT (7),
        // so this test keeps ERROR and ASSERT even while disabled.
        if (!enabled && level < Log.ERROR) {
            return;
        }
        String text = message;
        if (parameters.length > 0) {
            // A message with a percent sign is formatted: "sent %d" with 5 gives "sent 5". One
            // without gets the array appended: "sent" with 5 gives "sent [5]".
            text = message.contains("%") ? String.format(message, parameters)
                    : message + " " + java.util.Arrays.toString(parameters);
        }
        Log.println(level, TAG, text);
        // The listener is called only for lines that passed the level filter, on the thread that
        // logged them.
        if (callback != null) {
            callback.onLog(text);
        }
    }
}
