package com.dalnetix.drivesmart.lib;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.dalnetix.drivesmart.cn";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "china";
    public static final int VERSION_CODE = 53;
    public static final String VERSION_NAME = "1.4";
}
