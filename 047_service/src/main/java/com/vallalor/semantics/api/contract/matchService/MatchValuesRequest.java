/*
 * Input to ISemanticsService.matchValues: the distinct values with their frequencies, the URI of
 * the one field concept to match them against, include flags and auth info.
 */
package com.vallalor.semantics.api.contract.matchService;

import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.semantics.api.contract.value.DistinctValue;
import java.util.List;

public class MatchValuesRequest {
  public List<DistinctValue> distinctValues;
  public String fieldConceptUri;
  public MatchValuesResponseIncludes matchValuesResponseIncludes;
  public VizportalAuthInfo authInfo;

  /**
   * The local service's test passes null auth info and includeValueMatches false when it needs
   * only the average weight.
   */
  public MatchValuesRequest(List<DistinctValue> distinctValues, String fieldConceptUri, MatchValuesResponseIncludes matchValuesResponseIncludes, VizportalAuthInfo authInfo) {
    this.distinctValues = distinctValues;
    this.fieldConceptUri = fieldConceptUri;
    this.matchValuesResponseIncludes = matchValuesResponseIncludes;
    this.authInfo = authInfo;
  }

  public VizportalAuthInfo getAuthInfo() {
    return authInfo;
  }
}
