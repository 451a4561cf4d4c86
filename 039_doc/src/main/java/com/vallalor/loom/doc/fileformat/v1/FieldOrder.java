/*
 * Holds an immutable record of integer ordinals per string key, plus a minimum and maximum
 * ordinal. Jackson builds it through the annotated constructor. The no-argument constructor gives
 * an empty map with both bounds at 0.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FieldOrder {
  @JsonProperty("fieldOrdinals")
  public final Map<String, Integer> fieldOrdinals;
  @JsonProperty("maxOrdinal")
  public final int maxOrdinal;
  @JsonProperty("minOrdinal")
  public final int minOrdinal;

  /**
   * Parameters come as min then max, the reverse of the field order. Jackson matches them by name,
   * but direct callers must pass minOrdinal second and maxOrdinal third.
   */
  @JsonCreator
  public FieldOrder(
      @JsonProperty("fieldOrdinals") Map<String, Integer> fieldOrdinals,
      @JsonProperty("minOrdinal") int minOrdinal,
      @JsonProperty("maxOrdinal") int maxOrdinal) {
    this.fieldOrdinals = fieldOrdinals;
    this.minOrdinal = minOrdinal;
    this.maxOrdinal = maxOrdinal;
  }

  /**
   * Yields an empty ordering with both bounds at 0. It equals any other FieldOrder with an empty
   * map and zero bounds.
   */
  public FieldOrder() {
    this.fieldOrdinals = new HashMap<>();
    this.maxOrdinal = 0;
    this.minOrdinal = 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FieldOrder that)) return false;
    return maxOrdinal == that.maxOrdinal && minOrdinal == that.minOrdinal && fieldOrdinals.equals(that.fieldOrdinals);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fieldOrdinals, maxOrdinal, minOrdinal);
  }
}
