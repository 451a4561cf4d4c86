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

  /** The field's display name. */
  @JsonProperty("label")
  private final String label;

  @JsonCreator
  public SalesforceField(@JsonProperty("name") String name, @JsonProperty("label") String label) {
    this.name = name;
    this.label = label;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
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
