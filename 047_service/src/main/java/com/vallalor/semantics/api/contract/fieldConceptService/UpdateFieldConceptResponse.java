/*
 * Wraps the field concept that ISemanticsService.updateFieldConcept returns.
 */
package com.vallalor.semantics.api.contract.fieldConceptService;

public class UpdateFieldConceptResponse {
  public FieldConcept fieldConcept;

  public UpdateFieldConceptResponse(FieldConcept fieldConcept) {
    this.fieldConcept = fieldConcept;
  }
}
