package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * DatasourceMetadata of the content service's JSON API. Its properties are carried as they come, by name, and
 * written back the same way.
 */
public class DatasourceMetadata {

  private final Map<String, Object> properties = new LinkedHashMap<>();

  @JsonAnySetter
  public DatasourceMetadata put(String name, Object value) {
    properties.put(name, value);
    return this;
  }

  @JsonAnyGetter
  public Map<String, Object> getProperties() {
    return properties;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof DatasourceMetadata && properties.equals(((DatasourceMetadata) o).properties));
  }

  @Override
  public int hashCode() {
    return Objects.hash(properties);
  }

  @Override
  public String toString() {
    return "DatasourceMetadata " + properties;
  }
}
