/*
 * Holds the body of an insights request as a mutable bean that Jackson maps to and from JSON: two
 * string-to-string maps and a Localization, written in the key order fixed by JsonPropertyOrder.
 * Callers fill it either with the fluent methods, which return the same instance so calls can
 * chain, or with the plain setters. The put methods create a HashMap on first use, so each map
 * stays null rather than empty until an entry is added or a map is passed in. equals, hashCode and
 * toString all read the same three fields, so a field added later must go into all three.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.swagger.annotations.ApiModelProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Payload for getInsights
 */
@JsonPropertyOrder({
    GetInsightsRequestDTO.JSON_PROPERTY_INSIGHT_FORMAT_OPTIONS,
    GetInsightsRequestDTO.JSON_PROPERTY_LOCALIZATION,
    GetInsightsRequestDTO.JSON_PROPERTY_INSTRUMENTATION
})

public class GetInsightsRequestDTO {
  // Each wire name is a constant so that JsonPropertyOrder and the JsonProperty on the getter
  // share one spelling; renaming a key means changing only the constant.
  public static final String JSON_PROPERTY_INSIGHT_FORMAT_OPTIONS = "insightFormatOptions";
  // Starts null, not empty; with USE_DEFAULTS on the getter, whether a null map is written depends
  // on the mapper's default inclusion setting.
  private Map<String, String> insightFormatOptions = null;

  public static final String JSON_PROPERTY_LOCALIZATION = "localization";
  private Localization localization;

  // The JSON key carries a leading underscore that the Java field lacks, so the wire name comes
  // from this constant and not from the field name.
  public static final String JSON_PROPERTY_INSTRUMENTATION = "_instrumentation";
  private Map<String, String> instrumentation = null;


  // Stores the given reference itself, so later changes the caller makes to that map show up in
  // this request.
  public GetInsightsRequestDTO insightFormatOptions(Map<String, String> insightFormatOptions) {
    this.insightFormatOptions = insightFormatOptions;
    return this;
  }

  // On a fresh request, putInsightFormatOptionsItem("a", "1") creates the map and leaves it as
  // {a=1}; a second put with key "a" replaces the value, because HashMap keeps one entry per key.
  public GetInsightsRequestDTO putInsightFormatOptionsItem(String key, String insightFormatOptionsItem) {
    if (this.insightFormatOptions == null) {
      this.insightFormatOptions = new HashMap<String, String>();
    }
    this.insightFormatOptions.put(key, insightFormatOptionsItem);
    return this;
  }

  /**
   * Optional configuration options
   * @return insightFormatOptions
   */
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_INSIGHT_FORMAT_OPTIONS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Map<String, String> getInsightFormatOptions() {
    // Returns the stored map itself, or null if nothing was ever set or put.
    return insightFormatOptions;
  }


  public void setInsightFormatOptions(Map<String, String> insightFormatOptions) {
    this.insightFormatOptions = insightFormatOptions;
  }


  public GetInsightsRequestDTO localization(Localization localization) {
    this.localization = localization;
    return this;
  }

  /**
   * Get localization
   * @return localization
   */
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_LOCALIZATION)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Localization getLocalization() {
    return localization;
  }


  public void setLocalization(Localization localization) {
    this.localization = localization;
  }


  public GetInsightsRequestDTO instrumentation(Map<String, String> instrumentation) {
    this.instrumentation = instrumentation;
    return this;
  }

  // Works like putInsightFormatOptionsItem, but for the instrumentation map, which is created
  // separately on its own first put.
  public GetInsightsRequestDTO putInstrumentationItem(String key, String instrumentationItem) {
    if (this.instrumentation == null) {
      this.instrumentation = new HashMap<String, String>();
    }
    this.instrumentation.put(key, instrumentationItem);
    return this;
  }

  /**
   * Get instrumentation
   * @return instrumentation
   */
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_INSTRUMENTATION)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Map<String, String> getInstrumentation() {
    return instrumentation;
  }


  public void setInstrumentation(Map<String, String> instrumentation) {
    this.instrumentation = instrumentation;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() rather than using instanceof means an instance of a subclass never
    // equals an instance of this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetInsightsRequestDTO getInsightsRequestDTO = (GetInsightsRequestDTO) o;
    return Objects.equals(this.insightFormatOptions, getInsightsRequestDTO.insightFormatOptions) &&
        Objects.equals(this.localization, getInsightsRequestDTO.localization) &&
        Objects.equals(this.instrumentation, getInsightsRequestDTO.instrumentation);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal requests give equal hash codes.
    return Objects.hash(insightFormatOptions, localization, instrumentation);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetInsightsRequestDTO {\n");
    sb.append("    insightFormatOptions: ").append(toIndentedString(insightFormatOptions)).append("\n");
    sb.append("    localization: ").append(toIndentedString(localization)).append("\n");
    sb.append("    instrumentation: ").append(toIndentedString(instrumentation)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every line after the first of a nested value's multi-line text by four spaces, so it
    // lines up under its field label.
    return o.toString().replace("\n", "\n    ");
  }
}
