/*
 * A value concept found by URI that belongs to a field concept, also given by URI. It has
 * localized names, a parent concept URI and, when the five-argument constructor is used, the
 * SemanticsValue it stands for.
 */
package com.vallalor.semantics.api.contract.valueConcept;

import com.vallalor.semantics.api.contract.name.Name;
import com.vallalor.semantics.api.contract.value.SemanticsValue;
import java.util.List;

public class ValueConcept {
  public String uri;
  public String fieldConceptUri;
  public List<Name> names;
  public String parentValueConceptUri;
  public SemanticsValue value;

  public ValueConcept() {
  }

  /**
   * Leaves value null; use the five-argument constructor to set it.
   */
  public ValueConcept(String uri, String fieldConceptUri, List<Name> names, String parentValueConceptUri) {
    this.uri = uri;
    this.fieldConceptUri = fieldConceptUri;
    this.names = names;
    this.parentValueConceptUri = parentValueConceptUri;
  }

  public ValueConcept(String uri, String fieldConceptUri, List<Name> names, String parentValueConceptUri, SemanticsValue value) {
    this.uri = uri;
    this.fieldConceptUri = fieldConceptUri;
    this.names = names;
    this.parentValueConceptUri = parentValueConceptUri;
    this.value = value;
  }
}
