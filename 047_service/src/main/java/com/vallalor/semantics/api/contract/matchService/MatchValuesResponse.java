/*
 * Weights the average by frequency: in the local service's test, values with frequencies 3 and 1
 * average 0.75.
 */
package com.vallalor.semantics.api.contract.matchService;

import java.util.List;

public class MatchValuesResponse {
  public double averageMatchWeight;
  public List<ValueMatch> matches;

  public MatchValuesResponse(double averageMatchWeight, List<ValueMatch> matches) {
    this.averageMatchWeight = averageMatchWeight;
    this.matches = matches;
  }
}
