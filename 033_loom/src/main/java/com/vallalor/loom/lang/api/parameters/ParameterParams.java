/*
 * Pairs a parameter id with its override value, read by Jackson, and refuses construction when
 * either string is empty.
 */
package com.vallalor.loom.lang.api.parameters;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;

public class ParameterParams {
  public final String id;
  public final String overrideValue;

  @JsonCreator
  public ParameterParams(
      @Nonnull @JsonProperty("id") String id,
      @Nonnull @JsonProperty("overrideValue") String overrideValue) {
    // Empty strings fail here, while a null for either argument makes isEmpty throw
    // NullPointerException instead, since @Nonnull is not enforced at runtime.
    if (id.isEmpty() || overrideValue.isEmpty()) {
      throw new IllegalArgumentException(
          "Properties id and override value are both required. Received id: "
              + id
              + " and override value: "
              + overrideValue);
    }
    this.id = id;
    this.overrideValue = overrideValue;
  }
}
