package com.norlezo.deposito;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.norlezo.deposito";
    public static final String VERSION_NAME = "1.8.23.l.522.040425";
    public static final int VERSION_CODE = 522;
    public static final String BUILD_TYPE = "release";
}
