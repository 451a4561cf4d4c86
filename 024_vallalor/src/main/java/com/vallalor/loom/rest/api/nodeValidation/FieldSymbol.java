/*
 * Wraps a single field name, so Jackson reads and writes it as an object with one name property.
 */
package com.vallalor.loom.rest.api.nodeValidation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** Stores information about field symbol */
public class FieldSymbol {
  @JsonProperty("name")
  private final String name;

  @JsonCreator
  public FieldSymbol(@JsonProperty("name") String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }
}
