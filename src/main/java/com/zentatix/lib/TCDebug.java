/*
 * Static facade that forwards debug settings to the TCState and TCLogger singletons. Each method
 * only stores the given value there, and nothing here reads the values back.
 */
package com.zentatix.lib;

import com.zentatix.lib.enums.ETCLogOutput;

import java.util.EnumSet;

public class TCDebug {

    public static void setDebugLevelAndOutput(int level, EnumSet<ETCLogOutput> options) {
        TCState.getInstance().setDebugLevelAndOutput(level, options);
    }

    public static void setNotificationLog(Boolean log) {
        TCLogger.getInstance().setLogNotification(log);
    }

    public static void setTestMode(Boolean aBool) {
        TCState.getInstance().testMode = aBool;
    }

    public static void blockHits(Boolean aBool)
    {
        TCState.getInstance().blockHTTPHitOperations = aBool;
    }
}
