package com.quarovel.charite;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.quarovel.charite.hws";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "hws";
    public static final int VERSION_CODE = 267;
    public static final String VERSION_NAME = "1.0.6";
    public static final String API_BASEPATH = "https://backend.example";
}
