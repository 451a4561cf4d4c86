/*
 * Describes one plan by positions in FlowExecutionPlans.executionUnits: the root unit's index and
 * the indices of its result units.
 */
package com.vallalor.loom.rest.api.executionPlan;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ExecutionPlanSummary {
  @JsonProperty public Integer rootUnit;
  @JsonProperty public List<Integer> resultUnits;

  public ExecutionPlanSummary(Integer rootUnit, List<Integer> resultUnits) {
    this.rootUnit = rootUnit;
    this.resultUnits = resultUnits;
  }
}
