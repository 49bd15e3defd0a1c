package com.torvalin.mobilechat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.torvalin.mobilechat";
  public static final String BUILD_TYPE = "release";
  public static final boolean isAlpha = true;
  public static final String VERSION_NAME = "3.5.76";
  public static final int VERSION_CODE = 76;
}
