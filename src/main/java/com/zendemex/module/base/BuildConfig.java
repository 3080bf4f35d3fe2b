package com.zendemex.module.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zendemex.module.base";
  public static final String BUILD_TYPE = "release";
  public static final String APP_CLIPBOARD_SCHEME = "yytxdata";
  public static final String TENCENT_BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
  public static final String APP_CLIPBOARD_CODE = "88";
}
