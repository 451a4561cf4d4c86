package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Accept of the content service's JSON API. Its properties are carried as they come, by name, and
 * written back the same way.
 */
public class Accept {

  private final Map<String, Object> properties = new LinkedHashMap<>();

  @JsonAnySetter
  public Accept put(String name, Object value) {
    properties.put(name, value);
    return this;
  }

  /** The intents the caller accepts an answer for. */
  public enum IntentEnum {
    CALC_PREP("CALC_PREP");

    private final String value;

    IntentEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }
  }

  public Accept intent(IntentEnum intent) {
    return put("intent", intent);
  }

  @JsonAnyGetter
  public Map<String, Object> getProperties() {
    return properties;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof Accept && properties.equals(((Accept) o).properties));
  }

  @Override
  public int hashCode() {
    return Objects.hash(properties);
  }

  @Override
  public String toString() {
    return "Accept " + properties;
  }
}
