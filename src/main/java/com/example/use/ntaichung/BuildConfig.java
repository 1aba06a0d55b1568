package com.example.use.ntaichung;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.example.use.ntaichung";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 15;
    public static final String VERSION_NAME = "1.8";
}
