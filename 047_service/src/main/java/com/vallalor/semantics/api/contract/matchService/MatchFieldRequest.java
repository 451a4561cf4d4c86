/*
 * Bundles the input to ISemanticsService.matchField: the field to match, a FieldConceptFilter that
 * narrows the candidate concepts, include flags and the caller's auth info.
 */
package com.vallalor.semantics.api.contract.matchService;

import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.semantics.api.contract.fieldConceptService.Field;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConceptFilter;

public class MatchFieldRequest {
  public Field field;
  public FieldConceptFilter fieldConceptFilter;
  public FieldMatchIncludes fieldMatchIncludes;
  public VizportalAuthInfo authInfo;

  public MatchFieldRequest(Field field, FieldConceptFilter fieldConceptFilter, FieldMatchIncludes fieldMatchIncludes, VizportalAuthInfo authInfo) {
    this.field = field;
    this.fieldConceptFilter = fieldConceptFilter;
    this.fieldMatchIncludes = fieldMatchIncludes;
    this.authInfo = authInfo;
  }

  /**
   * Returns the stored auth info, which is the same reference as the public authInfo field.
   */
  public VizportalAuthInfo getAuthInfo() {
    return authInfo;
  }
}
