package com.valtavo.hc.zhipin.act;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valtavo.hc.zhipin.act";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao";
  public static final int VERSION_CODE = 90;
  public static final String VERSION_NAME = "3.9.1";
}
