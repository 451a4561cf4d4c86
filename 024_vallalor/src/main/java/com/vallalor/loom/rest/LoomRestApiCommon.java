package com.vallalor.loom.rest;

/**
 * Holds constants shared by the loom REST layer and is never instantiated for state.
 */
public class LoomRestApiCommon {
  /**
   * Name of the ResourceBundle for the loomrest translations.
   */
  public static final String LOOM_REST_RESOURCE_BUNDLE = "loomRestResourceBundle";
}
