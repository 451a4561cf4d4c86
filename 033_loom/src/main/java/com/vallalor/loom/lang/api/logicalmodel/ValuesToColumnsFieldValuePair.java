/*
 * Holds one field name, a value string and a data type name, bound to JSON through the annotated
 * constructor. equals, hashCode and toString all use the stored value, while getValue returns a
 * copy with each backslash doubled.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ValuesToColumnsFieldValuePair {

  @JsonProperty private final String dataType;
  @JsonProperty private final String value;
  @JsonProperty private final String field;

  @JsonCreator
  public ValuesToColumnsFieldValuePair(
      @JsonProperty("datatype") String dataType,
      @JsonProperty("value") String value,
      @JsonProperty("field") String field
  ) {

    this.dataType = dataType;
    this.value = value;
    this.field = field;
  }

  public String getDataType() {
    return this.dataType;
  }

  public String getValue() {
    // Doubles every backslash, so the stored text a\b comes back as a\\b. The stored value stays
    // unchanged, and a null value throws NullPointerException here.
    return this.value.replace("\\", "\\\\");
  }

  public String getField() {
    return this.field;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ValuesToColumnsFieldValuePair)) {
      return false;
    }

    final ValuesToColumnsFieldValuePair that = (ValuesToColumnsFieldValuePair) obj;

    // Compares the raw stored value, not the escaped form that getValue returns.
    return Objects.equals(this.field, that.field) && Objects.equals(this.dataType, that.dataType)
        && Objects.equals(this.value, that.value);
  }

  @Override
  public String toString() {
    return "Field: " + this.field + " Value: " + this.value + " Data Type: " + this.dataType;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.field, this.value, this.dataType);
  }
}
