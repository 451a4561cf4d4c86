/*
 * Carries a request for insights from a visualization state: two untyped values for the current
 * spec and the datasource metadata, a summary string, and a Localization, serialized by Jackson in
 * the order given by JsonPropertyOrder. Unlike the DTO request, it has no collection fields, so it
 * needs no lazy creation and every field is set only by replacing it. Values flow in through the
 * fluent methods or the setters and out through the annotated getters. equals, hashCode and
 * toString each cover all four fields.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * request insights from a viz state
 */
@ApiModel(description = "request insights from a viz state")
@JsonPropertyOrder({
  InsightsRequest.JSON_PROPERTY_CURRENT_NOTIONAL_SPEC,
  InsightsRequest.JSON_PROPERTY_DATASOURCE_METADATA,
  InsightsRequest.JSON_PROPERTY_SUMMARY_DATA,
  InsightsRequest.JSON_PROPERTY_LOCALIZATION
})

public class InsightsRequest {
  public static final String JSON_PROPERTY_CURRENT_NOTIONAL_SPEC = "currentNotionalSpec";
  // Typed Object, so whatever the caller stores is handed to Jackson for serialization as is, and
  // on reading JSON it becomes a generic map, list or scalar.
  private Object currentNotionalSpec;

  public static final String JSON_PROPERTY_DATASOURCE_METADATA = "datasourceMetadata";
  private Object datasourceMetadata;

  public static final String JSON_PROPERTY_SUMMARY_DATA = "summaryData";
  // Summary data travels as one string, not as structured JSON, so any structure inside it is the
  // caller's to encode and decode.
  private String summaryData;

  public static final String JSON_PROPERTY_LOCALIZATION = "localization";
  private Localization localization;


  // Fluent form of setCurrentNotionalSpec: it assigns the value and returns this, so calls can
  // chain, e.g. new InsightsRequest().summaryData(s).localization(l).
  public InsightsRequest currentNotionalSpec(Object currentNotionalSpec) {
    this.currentNotionalSpec = currentNotionalSpec;
    return this;
  }

  /**
   * Get currentNotionalSpec
   * @return currentNotionalSpec
   */
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_CURRENT_NOTIONAL_SPEC)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Object getCurrentNotionalSpec() {
    // May return null when the value was never set. USE_DEFAULTS leaves it to the mapper's
    // configuration whether such a null is written.
    return currentNotionalSpec;
  }


  public void setCurrentNotionalSpec(Object currentNotionalSpec) {
    this.currentNotionalSpec = currentNotionalSpec;
  }


  public InsightsRequest datasourceMetadata(Object datasourceMetadata) {
    this.datasourceMetadata = datasourceMetadata;
    return this;
  }

  /**
   * Get datasourceMetadata
   * @return datasourceMetadata
   */
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_DATASOURCE_METADATA)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Object getDatasourceMetadata() {
    return datasourceMetadata;
  }


  public void setDatasourceMetadata(Object datasourceMetadata) {
    this.datasourceMetadata = datasourceMetadata;
  }


  public InsightsRequest summaryData(String summaryData) {
    this.summaryData = summaryData;
    return this;
  }

  /**
   * Get summaryData
   * @return summaryData
   */
  @Nullable
  @ApiModelProperty(value = "")
  @JsonProperty(JSON_PROPERTY_SUMMARY_DATA)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getSummaryData() {
    return summaryData;
  }


  public void setSummaryData(String summaryData) {
    this.summaryData = summaryData;
  }


  // Sets the same Localization type that GetInsightsRequestDTO carries, so one value can be passed
  // to both request shapes.
  public InsightsRequest localization(Localization localization) {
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


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The exact class check keeps equals symmetric, because a subclass instance is never treated
    // as equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    InsightsRequest insightsRequest = (InsightsRequest) o;
    // The untyped fields compare through their own equals, so two requests holding equal maps are
    // equal, while objects without a content-based equals compare only by identity.
    return Objects.equals(this.currentNotionalSpec, insightsRequest.currentNotionalSpec) &&
        Objects.equals(this.datasourceMetadata, insightsRequest.datasourceMetadata) &&
        Objects.equals(this.summaryData, insightsRequest.summaryData) &&
        Objects.equals(this.localization, insightsRequest.localization);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields in the same order as equals uses, which hash-based collections
    // rely on.
    return Objects.hash(currentNotionalSpec, datasourceMetadata, summaryData, localization);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class InsightsRequest {\n");
    // Nested values go through toIndentedString, so multi-line specs or metadata print indented
    // under their label.
    sb.append("    currentNotionalSpec: ").append(toIndentedString(currentNotionalSpec)).append("\n");
    sb.append("    datasourceMetadata: ").append(toIndentedString(datasourceMetadata)).append("\n");
    sb.append("    summaryData: ").append(toIndentedString(summaryData)).append("\n");
    sb.append("    localization: ").append(toIndentedString(localization)).append("\n");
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
    // For a summary of "a\nb" this yields "a\n    b", which keeps the second line inside the
    // printed block.
    return o.toString().replace("\n", "\n    ");
  }
}
