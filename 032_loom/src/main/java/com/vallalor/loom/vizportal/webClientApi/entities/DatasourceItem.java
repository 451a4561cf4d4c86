package com.vallalor.loom.vizportal.webClientApi.entities;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * data binding for a datasource item of a datasources query; its properties are carried as they come, by name.
 */
public class DatasourceItem {

  private final Map<String, Object> properties = new LinkedHashMap<>();

  @JsonAnySetter
  public void put(String name, Object value) {
    properties.put(name, value);
  }

  @JsonAnyGetter
  public Map<String, Object> getProperties() {
    return properties;
  }
}
