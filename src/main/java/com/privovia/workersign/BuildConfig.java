package com.privovia.workersign;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.privovia.workersign";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gomeetSign";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.1.3";
  // Fields from product flavor: gomeetSign
  public static final String APPNAME = "示例考勤";
  public static final String AUTHORITIESPROVIDER = "com.privovia.workersign.fileProvider";
  public static final String HTTPSERVERHOST = "https://api.attendance.example";
  public static final String OEMTYPE = "1";
  public static final String VERSIONCHECKSOURCETYPE = "01";
}
