package com.evtalor.translation;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evtalor.translation";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 1001;
  public static final String VERSION_NAME = "1.0.1";
  public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
  public static final String CP_ID = "c1001";
  public static final String CH_ID = "huawei20191121";
  public static final String UMENG_APP_CHANNEL = "huawei文字转语音宝";
  public static final String APP_NAME = "文字转语音宝";
}
