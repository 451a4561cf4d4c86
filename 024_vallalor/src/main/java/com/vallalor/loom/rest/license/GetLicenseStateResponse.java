/*
 * Wraps one license state record as the JSON property licenseStateInfo. Jackson fills it through
 * the annotated constructor, and the setter can replace it later.
 */
package com.vallalor.loom.rest.license;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.license.models.LicenseStateInfo;

public class GetLicenseStateResponse {
  /**
   * Package-private rather than private, so classes in this package can read or set it directly.
   */
  LicenseStateInfo licenseStateInfo;

  @JsonCreator
  public GetLicenseStateResponse(@JsonProperty("licenseStateInfo") LicenseStateInfo licenseStateInfo) {
    this.licenseStateInfo = licenseStateInfo;
  }

  public LicenseStateInfo getLicenseStateInfo() {
    return licenseStateInfo;
  }

  public void setLicenseStateInfo(LicenseStateInfo licenseStateInfo) {
    this.licenseStateInfo = licenseStateInfo;
  }
}
