/*
 * A mutable record of a field's name, data type, role and sample distinct values. The no-argument
 * constructor leaves all fields null; the other stores the given sample list itself rather than a
 * copy.
 */
package com.vallalor.semantics.api.contract.fieldConceptService;

import com.vallalor.semantics.api.contract.fieldConcept.DataType;
import com.vallalor.semantics.api.contract.fieldConcept.FieldRole;
import com.vallalor.semantics.api.contract.value.DistinctValue;
import java.util.List;

/** A user field described by its name, type, role and sample values. */
public class Field {
  public String name;
  public DataType dataType;
  public FieldRole fieldRole;
  public List<DistinctValue> sampleValues;

  public Field() {
  }

  public Field(String name, DataType dataType, FieldRole fieldRole, List<DistinctValue> sampleValues) {
    this.name = name;
    this.dataType = dataType;
    this.fieldRole = fieldRole;
    this.sampleValues = sampleValues;
  }
}
