/*
 * Carries a datasource identifier string, a map of FieldStat values keyed by string, and a
 * free-form context map, serialized in that order as datasourceECTId, fieldStats and _context.
 * Each field has a fluent method that returns this, a plain setter and a nullable getter. The two
 * maps also have put methods that create a HashMap on first use. equals and hashCode cover all
 * three fields, and toString prints each one through toIndentedString.
 */
package com.vallalor.loom.contentservice.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

@ApiModel(description = "datasources metadata endpoint response with field information on the datasource as it is stored in the index")
@JsonPropertyOrder({
  DatasourcesResponseDTO.JSON_PROPERTY_DATASOURCE_E_C_T_ID,
  DatasourcesResponseDTO.JSON_PROPERTY_FIELD_STATS,
  DatasourcesResponseDTO.JSON_PROPERTY_CONTEXT
})
public class DatasourcesResponseDTO {
  public static final String JSON_PROPERTY_DATASOURCE_E_C_T_ID = "datasourceECTId";
  // Has no explicit initializer, but as an object reference it still starts as null, like the two
  // maps.
  private String datasourceECTId;

  public static final String JSON_PROPERTY_FIELD_STATS = "fieldStats";
  private Map<String, FieldStat> fieldStats = null;

  // The Java field is named context, but the getter's annotation writes it under the JSON key
  // _context, not context.
  public static final String JSON_PROPERTY_CONTEXT = "_context";
  private Map<String, Object> context = null;

  public DatasourcesResponseDTO datasourceECTId(String datasourceECTId) {
    this.datasourceECTId = datasourceECTId;
    return this;
  }

   /**
   * Get datasourceECTId
   * @return datasourceECTId
  **/
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_DATASOURCE_E_C_T_ID)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public String getDatasourceECTId() {
    return datasourceECTId;
  }

  public void setDatasourceECTId(String datasourceECTId) {
    this.datasourceECTId = datasourceECTId;
  }

  public DatasourcesResponseDTO fieldStats(Map<String, FieldStat> fieldStats) {
    // Keeps the given map reference, so a later putFieldStatsItem adds entries to the same map
    // object the caller holds.
    this.fieldStats = fieldStats;
    return this;
  }

  public DatasourcesResponseDTO putFieldStatsItem(String key, FieldStat fieldStatsItem) {
    // The first putFieldStatsItem on an empty object makes a new HashMap; putting key "a" twice
    // keeps only the second FieldStat.
    if (this.fieldStats == null) {
      this.fieldStats = new HashMap<>();
    }
    this.fieldStats.put(key, fieldStatsItem);
    return this;
  }

   /**
   * Get fieldStats
   * @return fieldStats
  **/
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_FIELD_STATS)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public Map<String, FieldStat> getFieldStats() {
    return fieldStats;
  }

  public void setFieldStats(Map<String, FieldStat> fieldStats) {
    this.fieldStats = fieldStats;
  }

  public DatasourcesResponseDTO context(Map<String, Object> context) {
    this.context = context;
    return this;
  }

  public DatasourcesResponseDTO putContextItem(String key, Object contextItem) {
    // Same lazy creation as fieldStats; values are untyped Object and are stored exactly as
    // passed.
    if (this.context == null) {
      this.context = new HashMap<>();
    }
    this.context.put(key, contextItem);
    return this;
  }

   /**
   * Get context
   * @return context
  **/
  @ApiModelProperty("")
  @JsonProperty(JSON_PROPERTY_CONTEXT)
  @JsonInclude(
          value = JsonInclude.Include.USE_DEFAULTS
  )

  @Nullable
  public Map<String, Object> getContext() {
    return context;
  }

  public void setContext(Map<String, Object> context) {
    this.context = context;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DatasourcesResponseDTO datasourcesResponseDTO = (DatasourcesResponseDTO) o;
    // Map.equals ignores insertion order, so two fieldStats maps with the same keys and equal
    // values match however they were filled.
    return Objects.equals(this.datasourceECTId, datasourcesResponseDTO.datasourceECTId) &&
        Objects.equals(this.fieldStats, datasourcesResponseDTO.fieldStats) &&
        Objects.equals(this.context, datasourcesResponseDTO.context);
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal objects share a hash; Map.hashCode is also
    // independent of entry order.
    return Objects.hash(datasourceECTId, fieldStats, context);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DatasourcesResponseDTO {\n");

    sb.append("    datasourceECTId: ").append(toIndentedString(datasourceECTId)).append("\n");
    sb.append("    fieldStats: ").append(toIndentedString(fieldStats)).append("\n");
    sb.append("    context: ").append(toIndentedString(context)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
