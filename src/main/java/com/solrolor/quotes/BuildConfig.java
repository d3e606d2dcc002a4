package com.solrolor.quotes;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solrolor.footballquotes";
  public static final String BUILD_TYPE = "release";
  // Field from product flavor: football
  public static final String FLAVOR = "football";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "4.7";
}
