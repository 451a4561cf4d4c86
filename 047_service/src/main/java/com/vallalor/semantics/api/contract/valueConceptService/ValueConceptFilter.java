/*
 * Criteria for value concepts: field concept URIs, value concept URIs, a name and ontology URIs.
 * CountValueConceptsRequest and ListValueConceptsRequest both carry one, and its only constructor
 * takes all four.
 */
package com.vallalor.semantics.api.contract.valueConceptService;

import java.util.List;

public class ValueConceptFilter {
  public List<String> fieldConceptUris;
  public List<String> valueConceptUris;
  public String name;
  public List<String> ontologyUris;

  public ValueConceptFilter(List<String> fieldConceptUris, List<String> valueConceptUris, String name, List<String> ontologyUris) {
    this.fieldConceptUris = fieldConceptUris;
    this.valueConceptUris = valueConceptUris;
    this.name = name;
    this.ontologyUris = ontologyUris;
  }
}
