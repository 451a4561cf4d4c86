/*
 * Immutable snapshot of server settings sent to the client as JSON: an embedded-credentials flag,
 * input and output allow lists for flow nodes, and a flag for showing allowed paths.
 */
package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetServerSettingsResponse {

  @JsonProperty private final boolean embeddedCredentialsEnabled;
  @JsonProperty private final List<String> flowInputNodeAllowList;
  @JsonProperty private final List<String> flowOutputNodeAllowList;
  @JsonProperty private final boolean flowShowAllowedPaths;

  /**
   * There are no getters, so Jackson serialization of the annotated fields is the only way these
   * values leave the object.
   */
  public GetServerSettingsResponse(
      boolean embeddedCredentialsEnabled,
      List<String> flowInputNodeAllowList,
      List<String> flowOutputNodeAllowList,
      boolean flowShowAllowedPaths) {
    this.embeddedCredentialsEnabled = embeddedCredentialsEnabled;
    this.flowInputNodeAllowList = flowInputNodeAllowList;
    this.flowOutputNodeAllowList = flowOutputNodeAllowList;
    this.flowShowAllowedPaths = flowShowAllowedPaths;
  }
}
