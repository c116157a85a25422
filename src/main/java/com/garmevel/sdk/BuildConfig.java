package com.garmevel.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garmevel.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final boolean IS_PROD = true;
  public static final boolean IS_DEV = false;
  public static final boolean IS_STAGING = false;
  public static final String HOST = "http://localhost:18080/garmevel/api/v1/";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "5.0.0.3";
}
