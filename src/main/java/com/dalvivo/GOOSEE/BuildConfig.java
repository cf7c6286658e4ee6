package com.dalvivo.GOOSEE;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ExampleVendor.MyApp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "goosee";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "2.1.0";
  public static final boolean LOG_DEBUG = true;
}
