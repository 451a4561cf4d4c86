/*
 * Carries the field concept to delete together with the server session identity. Both are public,
 * mutable fields, and getAuthInfo returns the current value.
 */
package com.vallalor.semantics.api.contract.fieldConceptService;

import com.vallalor.maestro.vizportal.VizportalAuthInfo;

public class DeleteFieldConceptRequest {
  public FieldConcept fieldConcept;
  public VizportalAuthInfo authInfo;

  public DeleteFieldConceptRequest(FieldConcept fieldConcept, VizportalAuthInfo authInfo) {
    this.fieldConcept = fieldConcept;
    this.authInfo = authInfo;
  }

  public VizportalAuthInfo getAuthInfo() {
    return authInfo;
  }
}
