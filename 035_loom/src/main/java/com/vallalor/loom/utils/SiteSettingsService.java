/*
 * Exposes two site-level setting flags for callers to query.
 */
package com.vallalor.loom.utils;

public interface SiteSettingsService {
  boolean isExternalWriteDisabled();

  Boolean isEinsteinInFlowEnabled();
}
