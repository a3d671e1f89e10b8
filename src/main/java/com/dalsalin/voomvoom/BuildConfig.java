package com.dalsalin.voomvoom;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalsalin.voomvoom";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 375;
  public static final String VERSION_NAME = "@string/app_version";
}
