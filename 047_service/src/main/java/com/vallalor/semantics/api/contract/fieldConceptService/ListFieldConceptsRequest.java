/*
 * Asks ISemanticsService.listFieldConcepts for field concepts matching a filter, with a size cap,
 * two flags and the caller's auth info.
 */
package com.vallalor.semantics.api.contract.fieldConceptService;

import com.vallalor.maestro.vizportal.VizportalAuthInfo;

public class ListFieldConceptsRequest {
  public FieldConceptFilter fieldConceptFilter;
  /**
   * A boxed Long, so unlike the two boolean flags it can be null.
   */
  public Long responseSize;
  public boolean isBuiltIn;
  public boolean needIndexStatus;
  public VizportalAuthInfo authInfo;

  /**
   * Leaves isBuiltIn and needIndexStatus at false, the default for boolean fields.
   */
  public ListFieldConceptsRequest(FieldConceptFilter fieldConceptFilter, Long responseSize, VizportalAuthInfo authInfo) {
    this.fieldConceptFilter = fieldConceptFilter;
    this.responseSize = responseSize;
    this.authInfo = authInfo;
  }

  public ListFieldConceptsRequest(FieldConceptFilter fieldConceptFilter, Long responseSize, boolean isBuiltIn, boolean needIndexStatus, VizportalAuthInfo authInfo) {
    this.fieldConceptFilter = fieldConceptFilter;
    this.responseSize = responseSize;
    this.isBuiltIn = isBuiltIn;
    this.needIndexStatus = needIndexStatus;
    this.authInfo = authInfo;
  }

  public VizportalAuthInfo getAuthInfo() {
    return authInfo;
  }
}
