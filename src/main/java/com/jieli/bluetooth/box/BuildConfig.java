package com.jieli.bluetooth.box;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jieli.bluetooth.box";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 251;
  public static final String VERSION_NAME = "2.5.1";
  public static final String SHOW_NAME = "";
  public static final String DEVICE_NAME = "";
  public static final boolean SHOW_AUTH_DIALOG = false;
  public static final int layout_welcome = R.layout.activity_welcome;
  public static final boolean open_top_light_menu = true;
  public static final boolean SHOW_ABOUT_ENTER = false;
}
