/*
 * Carries the field concept to insert together with the caller's auth info. getAuthInfo returns
 * the same reference as the public field.
 */
package com.vallalor.semantics.api.contract.fieldConceptService;

import com.vallalor.maestro.vizportal.VizportalAuthInfo;

public class InsertFieldConceptRequest {
  public FieldConcept fieldConcept;
  public VizportalAuthInfo authInfo;

  public InsertFieldConceptRequest(FieldConcept fieldConcept, VizportalAuthInfo authInfo) {
    this.fieldConcept = fieldConcept;
    this.authInfo = authInfo;
  }

  public VizportalAuthInfo getAuthInfo() {
    return authInfo;
  }
}
