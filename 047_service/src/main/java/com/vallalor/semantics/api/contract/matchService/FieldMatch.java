/*
 * One field concept that a field was scored against, given by URI with a double weight.
 * MatchFieldResponse returns a list of these.
 */
package com.vallalor.semantics.api.contract.matchService;

import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import java.util.List;

public class FieldMatch {
  public String fieldConceptURI;
  public double weight;
  /**
   * Both the full concept and the value matches are stored exactly as the constructor receives
   * them.
   */
  public FieldConcept fieldConcept;
  public List<ValueMatch> valueMatches;

  public FieldMatch(String fieldConceptURI, double weight, FieldConcept fieldConcept, List<ValueMatch> valueMatches) {
    this.fieldConceptURI = fieldConceptURI;
    this.weight = weight;
    this.fieldConcept = fieldConcept;
    this.valueMatches = valueMatches;
  }
}
