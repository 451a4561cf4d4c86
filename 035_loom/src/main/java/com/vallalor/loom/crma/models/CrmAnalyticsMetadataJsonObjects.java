package com.vallalor.loom.crma.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An entity describing the individual CSV parts for upload to Analytics.
 */
public class CrmAnalyticsMetadataJsonObjects {

  /**
   * Defines the connector used by Analytics to read the uploaded data (default "csv").
   */
  @JsonProperty
  private String connector = DEFAULT_CONNECTOR;

  /**
   * The unique name of the Analytics dataset to create.
   */
  @JsonProperty
  private String fullyQualifiedName;

  /**
   * The name of the Analytics dataset used for display purposes.
   */
  @JsonProperty
  private String label;

  /**
   * The unique Analytics App in which the dataset is created.
   */
  @JsonProperty
  private String name;

  /**
   * The fields (columns) of this object.
   */
  @JsonProperty
  private CrmAnalyticsMetadataJsonObjectFields[] fields;

  /**
   * connector is neither a constructor parameter nor settable, so it keeps this value in every
   * instance built in code.
   */
  private static final String DEFAULT_CONNECTOR = "csv";

  /**
   * The fields array is stored without copying. Nulls are kept and serialized as JSON null,
   * because this class has no NON_NULL rule.
   */
  public CrmAnalyticsMetadataJsonObjects(String fullyQualifiedName, String label, String name, CrmAnalyticsMetadataJsonObjectFields[] fields)
  {
    this.fullyQualifiedName = fullyQualifiedName;
    this.label = label;
    this.name = name;
    this.fields = fields;
  }

  public String getConnector() {
    return connector;
  }

  public String getFullyQualifiedName() {
    return fullyQualifiedName;
  }

  public String getLabel() {
    return label;
  }

  public String getName() {
    return name;
  }

  public CrmAnalyticsMetadataJsonObjectFields[] getFields() {
    return fields;
  }
}
