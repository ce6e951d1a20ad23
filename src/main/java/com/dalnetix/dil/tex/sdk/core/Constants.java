/*
 * Holds the SDK version string as a shared constant.
 */
package com.dalnetix.dil.tex.sdk.core;

public class Constants {
    public static final String VERSION = "1.6";
}
