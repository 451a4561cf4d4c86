package com.vallalor.loom.common.siteSettings;

/**
 * Per-site settings value produced by the gRPC client and held in the Einstein settings cache.
 * Fields are final.
 */
public class SiteSettings {
  private final String siteLuid;
  private final boolean isEinsteinInFlowEnabled;

  public SiteSettings(String siteLuid, boolean isEinsteinInFlowEnabled) {
    this.siteLuid = siteLuid;
    this.isEinsteinInFlowEnabled = isEinsteinInFlowEnabled;
  }

  /**
   * Returns the LUID of the site
   *
   * @return the LUID of the site
   */
  public String getSiteLuid() {
    return siteLuid;
  }

  /**
   * Returns whether Einstein in Flow is enabled
   *
   * @return whether Einstein in Flow is enabled
   */
  public boolean isEinsteinInFlowEnabled() {
    return isEinsteinInFlowEnabled;
  }
}
