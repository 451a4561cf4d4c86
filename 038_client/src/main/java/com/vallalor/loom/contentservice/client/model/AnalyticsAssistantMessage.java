package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The "response" of an AnalyticsAssistantResponse: the assistant's reply, with its id and text.
 * Its properties are carried as they come, by name, and written back the same way.
 */
public class AnalyticsAssistantMessage {

  private final Map<String, Object> properties = new LinkedHashMap<>();

  @JsonAnySetter
  public AnalyticsAssistantMessage put(String name, Object value) {
    properties.put(name, value);
    return this;
  }

  @JsonAnyGetter
  public Map<String, Object> getProperties() {
    return properties;
  }

  @JsonIgnore
  public String getId() {
    Object id = properties.get("id");
    return id == null ? null : id.toString();
  }

  @JsonIgnore
  public String getContent() {
    Object content = properties.get("content");
    return content == null ? null : content.toString();
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof AnalyticsAssistantMessage
        && properties.equals(((AnalyticsAssistantMessage) o).properties));
  }

  @Override
  public int hashCode() {
    return Objects.hash(properties);
  }

  @Override
  public String toString() {
    return "AnalyticsAssistantMessage " + properties;
  }
}
