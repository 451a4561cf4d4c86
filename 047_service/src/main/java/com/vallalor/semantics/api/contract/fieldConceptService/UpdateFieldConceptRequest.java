/*
 * Carries the field concept to update together with the caller's auth info. getAuthInfo returns
 * the same reference as the public field.
 */
package com.vallalor.semantics.api.contract.fieldConceptService;

import com.vallalor.maestro.vizportal.VizportalAuthInfo;

public class UpdateFieldConceptRequest {
  public FieldConcept fieldConcept;
  public VizportalAuthInfo authInfo;

  public UpdateFieldConceptRequest(FieldConcept fieldConcept, VizportalAuthInfo authInfo) {
    this.fieldConcept = fieldConcept;
    this.authInfo = authInfo;
  }

  public VizportalAuthInfo getAuthInfo() {
    return authInfo;
  }
}
