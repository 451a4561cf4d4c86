/*
 * Holds an immutable pair of a type string and an optional calc string. Both are fixed at
 * construction and serialised as "type" and "calc". The nullness annotations mark calc as the
 * optional one, but the constructor does not check either value.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ChangeColumnTypeDefinition {

  @JsonProperty("type")
  @Nonnull
  private final String type;

  @JsonProperty("calc")
  @Nullable
  private final String calc;

  public ChangeColumnTypeDefinition(
      @JsonProperty("type") String type,
      @JsonProperty("calc") String calc) {
    this.type = type;
    this.calc = calc;
  }

  public String getType() { return this.type; }

  public String getCalc() { return this.calc; }
}
