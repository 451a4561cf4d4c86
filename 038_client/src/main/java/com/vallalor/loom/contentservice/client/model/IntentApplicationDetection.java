/*
 * Holds the "result" property as a typed field, bound by the JsonProperty on the private field,
 * and keeps every other property in the properties map. Result has no setter, so only
 * deserialization fills it. Equals and hashCode compare both the map and result.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The "intentApplicationDetection" of an AnalyticsAssistantResponse: the intent the assistant
 * applied and its result. Other properties are carried as they come, by name.
 */
public class IntentApplicationDetection {

  private final Map<String, Object> properties = new LinkedHashMap<>();

  @JsonProperty("result")
  private IntentApplicationResult result;

  /**
   * Jackson sends here only properties that are not bound to a named field, so "result" never
   * lands in the map.
   */
  @JsonAnySetter
  public IntentApplicationDetection put(String name, Object value) {
    properties.put(name, value);
    return this;
  }

  @JsonAnyGetter
  public Map<String, Object> getProperties() {
    return properties;
  }

  /**
   * Null when the JSON had no "result" property.
   */
  public IntentApplicationResult getResult() {
    return result;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof IntentApplicationDetection
        && properties.equals(((IntentApplicationDetection) o).properties)
        && Objects.equals(result, ((IntentApplicationDetection) o).result));
  }

  @Override
  public int hashCode() {
    return Objects.hash(properties, result);
  }

  @Override
  public String toString() {
    return "IntentApplicationDetection " + properties + " result=" + result;
  }
}
