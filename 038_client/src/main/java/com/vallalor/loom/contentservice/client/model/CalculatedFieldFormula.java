package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * CalculatedFieldFormula of the content service's JSON API. Its properties are carried as they come, by name, and
 * written back the same way.
 */
public class CalculatedFieldFormula {

  private final Map<String, Object> properties = new LinkedHashMap<>();

  @JsonAnySetter
  public CalculatedFieldFormula put(String name, Object value) {
    properties.put(name, value);
    return this;
  }

  /** The formula text, e.g. "SUM([Sales])". */
  @JsonIgnore
  public String getFormula() {
    Object formula = properties.get("formula");
    return formula == null ? null : formula.toString();
  }

  @JsonAnyGetter
  public Map<String, Object> getProperties() {
    return properties;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof CalculatedFieldFormula && properties.equals(((CalculatedFieldFormula) o).properties));
  }

  @Override
  public int hashCode() {
    return Objects.hash(properties);
  }

  @Override
  public String toString() {
    return "CalculatedFieldFormula " + properties;
  }
}
