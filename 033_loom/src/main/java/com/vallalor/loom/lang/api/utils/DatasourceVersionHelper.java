/*
 * Holds public static strings: a target-version key and two output version values.
 */
package com.vallalor.loom.lang.api.utils;

public class DatasourceVersionHelper {
  public static String TARGET_TDS_VERSION_KEY = ":target-version";
  public static String TDS_VERSION_TDE_OUTPUT = "10.0";
  public static String TDS_VERSION_HYPER_OUTPUT = "18.1";
}
