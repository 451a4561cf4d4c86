/*
 * Transform node holding a parameterizable exclude flag and a map from column to the values it
 * lists. Equality compares both fields on top of the base node, while hashing uses only the flag.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ValueFilter extends TransformNode {
  BoolParameter exclude;
  Map<StringParameter, List<StringParameter>> values; // Map of column to list of values to filter/exclude

  public BoolParameter getExclude() {
    return exclude;
  }

  public ValueFilter setExclude(BoolParameter exclude) {
    this.exclude = exclude;
    return this;
  }

  public Map<StringParameter, List<StringParameter>> getValues() {
    return values;
  }

  public ValueFilter setValues(Map<StringParameter, List<StringParameter>> values) {
    this.values = values;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof ValueFilter)) {
      return false;
    }

    if (!super.equals(obj)) {
      return false;
    }

    ValueFilter objToCompare = (ValueFilter) obj;
    Map<StringParameter, List<StringParameter>> objToCompareValues = objToCompare.getValues();
    // If either map is null, both must be null. Otherwise the sizes must match and each list must
    // equal the list under the same key in the other map. For example, {a:[x]} against {b:[x]}
    // fails because get(a) returns null.
    return Objects.equals(exclude, objToCompare.exclude)
        && (values == null || objToCompareValues == null
        ? values == objToCompareValues
        : values.size() == objToCompareValues.size()
        && values
        .entrySet()
        .stream()
        .allMatch(entry -> entry.getValue().equals(objToCompareValues.get(entry.getKey()))));
  }

  @Override
  public int hashCode() {
    // values is left out of the hash, which still agrees with equals, since equal filters share
    // exclude and base state.
    return Objects.hash(super.hashCode(), exclude);
  }
}
