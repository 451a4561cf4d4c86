/*
 * Holds the criteria a caller sets to narrow which field concepts are considered;
 * ListFieldConceptsRequest and MatchFieldRequest both carry one. The no-argument constructor
 * leaves every field null.
 */
package com.vallalor.semantics.api.contract.fieldConceptService;

import com.vallalor.semantics.api.contract.fieldConcept.DataType;
import com.vallalor.semantics.api.contract.fieldConcept.FieldRole;
import java.util.List;

public class FieldConceptFilter {
  public String objectConceptUri;
  public DataType datatype;
  public FieldRole fieldRole;
  public List<String> fieldConceptUris;
  public List<String> ontologyUris;

  public FieldConceptFilter() {
  }

  public FieldConceptFilter(String objectConceptUri, DataType datatype, FieldRole fieldRole, List<String> fieldConceptUris, List<String> ontologyUris) {
    this.objectConceptUri = objectConceptUri;
    this.datatype = datatype;
    this.fieldRole = fieldRole;
    // Stores the list references as given, so later changes to the caller's lists show through
    // this filter.
    this.fieldConceptUris = fieldConceptUris;
    this.ontologyUris = ontologyUris;
  }
}
