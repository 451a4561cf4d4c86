package com.vallalor.loom.common.siteSettings;

import com.vallalor.loom.utils.SiteSettingsService;

/** Concrete implementation for site settings service for local development. */
public class LocalSiteSettingsService implements SiteSettingsService {

  // For local dev, default to the feature being on
  public Boolean isEinsteinInFlowEnabled() {
    return true;
  }

  /**
   * External write is never disabled in local development.
   */
  @Override
  public boolean isExternalWriteDisabled() {
    return false;
  }
}
