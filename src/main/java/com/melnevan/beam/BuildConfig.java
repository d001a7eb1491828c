package com.melnevan.beam;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melnevan.beam";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "retail";
  public static final int VERSION_CODE = 20061010;
  public static final String VERSION_NAME = "5.4.0";
  public static final boolean IS_SAMSUNG = false;
  public static final boolean IS_BETA = false;
  public static final String BRAZE_API_KEY = "YOUR_BRAZE_API_KEY";
  public static final boolean IS_DOGFOOD = false;
}
