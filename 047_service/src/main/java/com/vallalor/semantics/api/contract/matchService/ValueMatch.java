/*
 * One input value matched to a value concept. It records a double weight, the concept's URI, the
 * concept itself and the URI of the field concept it was matched under.
 */
package com.vallalor.semantics.api.contract.matchService;

import com.vallalor.semantics.api.contract.value.SemanticsValue;
import com.vallalor.semantics.api.contract.valueConcept.ValueConcept;

public class ValueMatch {
  public SemanticsValue value;
  public double weight;
  public String valueConceptURI;
  public ValueConcept valueConcept;
  public String fieldConceptUri;

  public ValueMatch(SemanticsValue value, double weight, String valueConceptURI, ValueConcept valueConcept, String fieldConceptUri) {
    this.value = value;
    this.weight = weight;
    this.valueConceptURI = valueConceptURI;
    this.valueConcept = valueConcept;
    this.fieldConceptUri = fieldConceptUri;
  }

  /**
   * getValue and getWeight return the public fields unchanged, for callers that read through
   * getters.
   */
  public SemanticsValue getValue() {
    return value;
  }

  public double getWeight() {
    return weight;
  }
}
