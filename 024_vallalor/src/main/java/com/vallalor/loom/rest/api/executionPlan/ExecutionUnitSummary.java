/*
 * Summarizes one execution unit for JSON: its node hash and output endpoint, plus indices into
 * FlowExecutionPlans.entities for its analysis and cached entities, each null when the unit has
 * none.
 */
package com.vallalor.loom.rest.api.executionPlan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.common.fileformat.OutputEndpoint;

public class ExecutionUnitSummary {
  @JsonProperty public String hash;
  @JsonProperty public OutputEndpoint outputEndpoint;
  @JsonProperty public Integer analysisEntity;
  @JsonProperty public Integer cachedEntity;

  public ExecutionUnitSummary(
      String hash, OutputEndpoint outputEndpoint, Integer analysisEntity, Integer cachedEntity) {
    this.hash = hash;
    this.outputEndpoint = outputEndpoint;
    this.analysisEntity = analysisEntity;
    this.cachedEntity = cachedEntity;
  }
}
