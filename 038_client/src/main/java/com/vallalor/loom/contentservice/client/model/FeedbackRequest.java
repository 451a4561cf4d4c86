/*
 * Request body whose five named fields are written under their JSON names, with any field that is
 * still null left out by the NON_NULL rule. Every other property read in goes to the properties
 * map and is written back flat beside them. Setters fill the named fields, equals and hashCode
 * cover the map and all five fields, and toString shows only some of them.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * FeedbackRequest of the content service's JSON API. Its properties are carried as they come, by name, and
 * written back the same way.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FeedbackRequest {

  /**
   * LinkedHashMap keeps the order in which properties were put in, so extra properties are written
   * back in that order.
   */
  private final Map<String, Object> properties = new LinkedHashMap<>();

  /** The user's verdict on a generation. */
  public enum FeedbackEnum {
    GOOD,
    BAD
  }

  /** The app the feedback was given in. */
  public enum FeatureClientEnum {
    PREP
  }

  /**
   * Each field stays null until its setter runs, and a field that is still null is omitted from
   * the written JSON.
   */
  private String generationId;
  private FeedbackEnum feedback;
  private String feedbackText;
  private Map<String, Object> appFeedback;
  private FeatureClientEnum featureClient;

  @JsonProperty("generationId")
  public String getGenerationId() {
    return generationId;
  }

  public void setGenerationId(String generationId) {
    this.generationId = generationId;
  }

  @JsonProperty("feedback")
  public FeedbackEnum getFeedback() {
    return feedback;
  }

  public void setFeedback(FeedbackEnum feedback) {
    this.feedback = feedback;
  }

  @JsonProperty("feedbackText")
  public String getFeedbackText() {
    return feedbackText;
  }

  public void setFeedbackText(String feedbackText) {
    this.feedbackText = feedbackText;
  }

  @JsonProperty("appFeedback")
  public Map<String, Object> getAppFeedback() {
    return appFeedback;
  }

  /**
   * Keeps the given map itself rather than a copy, so changes the caller makes to it later show up
   * in this request.
   */
  public void setAppFeedback(Map<String, Object> appFeedback) {
    this.appFeedback = appFeedback;
  }

  @JsonProperty("featureClient")
  public FeatureClientEnum getFeatureClient() {
    return featureClient;
  }

  public void setFeatureClient(FeatureClientEnum featureClient) {
    this.featureClient = featureClient;
  }

  @JsonAnySetter
  public FeedbackRequest put(String name, Object value) {
    properties.put(name, value);
    return this;
  }

  @JsonAnyGetter
  public Map<String, Object> getProperties() {
    return properties;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FeedbackRequest)) {
      return false;
    }
    FeedbackRequest other = (FeedbackRequest) o;
    // The enum fields are compared with == because each enum constant is a single instance; the
    // other fields go through Objects.equals, so two nulls match.
    return properties.equals(other.properties)
        && Objects.equals(getGenerationId(), other.getGenerationId())
        && getFeedback() == other.getFeedback()
        && Objects.equals(getFeedbackText(), other.getFeedbackText())
        && Objects.equals(getAppFeedback(), other.getAppFeedback())
        && getFeatureClient() == other.getFeatureClient();
  }

  @Override
  public int hashCode() {
    return Objects.hash(properties, getGenerationId(), getFeedback(), getFeedbackText(),
        getAppFeedback(), getFeatureClient());
  }

  @Override
  public String toString() {
    // feedbackText and appFeedback are left out of this text.
    return "FeedbackRequest " + properties + " generationId=" + getGenerationId()
        + " feedback=" + getFeedback() + " featureClient=" + getFeatureClient();
  }
}
