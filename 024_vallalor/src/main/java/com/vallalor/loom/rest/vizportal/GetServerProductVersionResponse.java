/*
 * Immutable JSON wrapper for one version string, stored and returned unchanged.
 */
package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetServerProductVersionResponse {

  @JsonProperty private final String version;

  public GetServerProductVersionResponse(String version) {
    this.version = version;
  }

  public String getVersion() {
    return version;
  }
}
