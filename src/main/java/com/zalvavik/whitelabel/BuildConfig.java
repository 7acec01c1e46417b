package com.zalvavik.whitelabel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zalvavik.pge";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "pge";
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "0.4";
    public static final boolean USER_FRIENDLY = true;
    public static final boolean HIDE_IRRITATING_EXCEPTIONS = true;
}
