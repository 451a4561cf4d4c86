package com.vallalor.loom.doc.fileformat.v2021_1_3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * The field of a prediction model that a flow column is mapped to.
 */
public class SalesforceField {
  @JsonProperty("name")
  private final String name;

  @JsonCreator
  public SalesforceField(@JsonProperty("name") String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SalesforceField && Objects.equals(name, ((SalesforceField) o).name);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name);
  }
}
