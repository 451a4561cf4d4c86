/*
 * Immutable JSON wrapper around a list of flow descriptions, stored and returned as given without
 * filtering.
 */
package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.vizportal.webClientApi.util.FlowInfo;

import java.util.List;

import javax.annotation.Nonnull;

public class GetFlowsResponse {

  @Nonnull @JsonProperty private final List<FlowInfo> flows;

  public GetFlowsResponse(@Nonnull List<FlowInfo> flows) {
    this.flows = flows;
  }

  @Nonnull
  public List<FlowInfo> getFlows() {
    return flows;
  }
}
