package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * AnalyticsAssistantResponse of the content service's JSON API. Its properties are carried as they come, by name, and
 * written back the same way.
 */
public class AnalyticsAssistantResponse {

  private final Map<String, Object> properties = new LinkedHashMap<>();

  @JsonProperty("response")
  private AnalyticsAssistantMessage response;

  @JsonProperty("intentApplicationDetection")
  private IntentApplicationDetection intentApplicationDetection;

  /** The assistant's reply: its id and text. */
  public AnalyticsAssistantMessage getResponse() {
    return response;
  }

  /** What the assistant made of the request, e.g. a calculation. */
  public IntentApplicationDetection getIntentApplicationDetection() {
    return intentApplicationDetection;
  }

  @JsonAnySetter
  public AnalyticsAssistantResponse put(String name, Object value) {
    properties.put(name, value);
    return this;
  }

  @JsonAnyGetter
  public Map<String, Object> getProperties() {
    return properties;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof AnalyticsAssistantResponse && properties.equals(((AnalyticsAssistantResponse) o).properties)
        && Objects.equals(response, ((AnalyticsAssistantResponse) o).response)
        && Objects.equals(intentApplicationDetection, ((AnalyticsAssistantResponse) o).intentApplicationDetection));
  }

  @Override
  public int hashCode() {
    return Objects.hash(properties, response, intentApplicationDetection);
  }

  @Override
  public String toString() {
    return "AnalyticsAssistantResponse " + properties + " response=" + response
        + " intentApplicationDetection=" + intentApplicationDetection;
  }
}
