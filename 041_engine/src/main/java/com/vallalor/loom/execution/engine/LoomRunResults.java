/*
 * Bundles a map of run results keyed by endpoint with the timings of the whole flow operation;
 * both fields are public and final.
 */
package com.vallalor.loom.execution.engine;

import com.vallalor.loom.common.fileformat.Endpoint;
import com.vallalor.loom.common.timingStructure.FlowOperationTimings;

import java.util.Map;

public class LoomRunResults {
  public final Map<Endpoint, LoomRunEndpointResult> endpointResults;
  public final FlowOperationTimings timings;

  public LoomRunResults(Map<Endpoint, LoomRunEndpointResult> endpointResults, FlowOperationTimings timings) {
    this.endpointResults = endpointResults;
    this.timings = timings;
  }
}
