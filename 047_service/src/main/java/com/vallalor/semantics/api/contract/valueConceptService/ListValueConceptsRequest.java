/*
 * Asks ISemanticsService.listValueConcepts for value concepts matching a filter, with a size cap,
 * a sampling flag and the caller's auth info.
 */
package com.vallalor.semantics.api.contract.valueConceptService;

import com.vallalor.maestro.vizportal.VizportalAuthInfo;

public class ListValueConceptsRequest {
  public ValueConceptFilter valueConceptFilter;
  /**
   * Boxed, so it can be null, unlike the sampling flag.
   */
  public Long responseSize;
  public boolean isSamplingRequest;
  public VizportalAuthInfo authInfo;

  /**
   * Leaves isSamplingRequest at false, the default for boolean fields.
   */
  public ListValueConceptsRequest(ValueConceptFilter valueConceptFilter, Long responseSize, VizportalAuthInfo authInfo) {
    this.valueConceptFilter = valueConceptFilter;
    this.responseSize = responseSize;
    this.authInfo = authInfo;
  }

  public ListValueConceptsRequest(ValueConceptFilter valueConceptFilter, Long responseSize, boolean isSamplingRequest, VizportalAuthInfo authInfo) {
    this.valueConceptFilter = valueConceptFilter;
    this.responseSize = responseSize;
    this.isSamplingRequest = isSamplingRequest;
    this.authInfo = authInfo;
  }

  public VizportalAuthInfo getAuthInfo() {
    return authInfo;
  }
}
