/*
 * Pairs a list of value concepts with a DataSourceInfo. The no-argument constructor leaves both
 * null, and the other stores the given references.
 */
package com.vallalor.semantics.api.contract.fieldConceptService;

import com.vallalor.semantics.api.contract.valueConcept.ValueConcept;
import java.util.List;

public class ValueSource {
  public List<ValueConcept> valueConcepts;
  public DataSourceInfo dataSourceInfo;

  public ValueSource() {
  }

  public ValueSource(List<ValueConcept> valueConcepts, DataSourceInfo dataSourceInfo) {
    this.valueConcepts = valueConcepts;
    this.dataSourceInfo = dataSourceInfo;
  }
}
