/*
 * Wraps the field concept that ISemanticsService.insertFieldConcept returns.
 */
package com.vallalor.semantics.api.contract.fieldConceptService;

public class InsertFieldConceptResponse {
  public FieldConcept fieldConcept;

  public InsertFieldConceptResponse(FieldConcept fieldConcept) {
    this.fieldConcept = fieldConcept;
  }
}
