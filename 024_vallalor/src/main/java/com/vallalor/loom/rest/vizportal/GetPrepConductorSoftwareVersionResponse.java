/*
 * Immutable JSON wrapper for a single version string; the value passes through unchanged and may
 * be null.
 */
package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetPrepConductorSoftwareVersionResponse {

  @JsonProperty private final String version;

  public GetPrepConductorSoftwareVersionResponse(String version) {
    this.version = version;
  }

  public String getVersion() {
    return version;
  }
}
