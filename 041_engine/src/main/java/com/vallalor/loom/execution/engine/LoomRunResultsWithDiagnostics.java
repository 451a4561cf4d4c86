/*
 * Extends a set of run results with an execution plan, reusing the endpoint map and timings of an
 * existing LoomRunResults.
 */
package com.vallalor.loom.execution.engine;

import com.vallalor.loom.flowEvaluation.api.ExecutionPlan;

public class LoomRunResultsWithDiagnostics extends LoomRunResults {
  public final ExecutionPlan executionPlan;

  public LoomRunResultsWithDiagnostics(LoomRunResults runResults, ExecutionPlan executionPlan) {
    super(runResults.endpointResults, runResults.timings);
    this.executionPlan = executionPlan;
  }
}
