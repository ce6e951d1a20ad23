package com.galvizo.square.api;

/**
 * The SDK's one logger, for the classes that do not hold the SDK.
 */
public class LoggerFactory2 {

    public static DefaultLogger getLogger() {
        // The cast fails if SquareSdk holds another kind of SdkLogger.
        return (DefaultLogger) SquareSdk.getLogger();
    }
}
