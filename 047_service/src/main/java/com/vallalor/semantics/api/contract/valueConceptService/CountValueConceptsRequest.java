/*
 * Asks ISemanticsService.countValueConcepts how many value concepts match a ValueConceptFilter,
 * with the caller's auth info, which getAuthInfo returns unchanged.
 */
package com.vallalor.semantics.api.contract.valueConceptService;

import com.vallalor.maestro.vizportal.VizportalAuthInfo;

public class CountValueConceptsRequest {
  public ValueConceptFilter valueConceptFilter;
  public VizportalAuthInfo authInfo;

  public CountValueConceptsRequest(ValueConceptFilter valueConceptFilter, VizportalAuthInfo authInfo) {
    this.valueConceptFilter = valueConceptFilter;
    this.authInfo = authInfo;
  }

  public VizportalAuthInfo getAuthInfo() {
    return authInfo;
  }
}
