package com.vallalor.loom.vizportal.publishing.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Immutable value object. Jackson serializes it from the annotated fields, and every field is
 * non-null after construction.
 */
public class DatasourceInfoModel {
  @JsonProperty
  private final String projectId;

  @JsonProperty
  private final String datasourceName;

  @JsonProperty
  private final String dataSourceId;

  @JsonProperty
  private final String contentUrl;

  @JsonProperty
  private final String extractLocation;

  @JsonProperty
  private final String encryptionKey;

  private DatasourceInfoModel(Builder builder) {
    // A null from the builder becomes "", so no getter ever returns null, even when a setter was
    // given null.
    this.projectId = builder.projectId != null ? builder.projectId : "";
    this.datasourceName =
        builder.datasourceName != null ? builder.datasourceName : "";
    this.dataSourceId =
        builder.dataSourceId != null ? builder.dataSourceId : "";
    this.contentUrl = builder.contentUrl != null ? builder.contentUrl : "";
    this.extractLocation =
        builder.extractLocation != null ? builder.extractLocation : "";
    this.encryptionKey =
        builder.encryptionKey != null ? builder.encryptionKey : "";
  }

  public String getProjectId() {
    return this.projectId;
  }

  public String getDatasourceName() {
    return this.datasourceName;
  }

  public String getDataSourceId() {
    return this.dataSourceId;
  }

  public String getContentUrl() {
    return this.contentUrl;
  }

  public String getExtractLocation() {
    return this.extractLocation;
  }

  public String getEncryptionKey() {
    return this.encryptionKey;
  }

  /**
   * Builder for DatasourceInfoModel.
   */
  public static class Builder {
    /**
     * Fields that are never set come out as "" in the model and in its JSON, not null.
     */
    private String projectId = "";
    private String datasourceName = "";
    private String dataSourceId = "";
    private String contentUrl = "";
    private String extractLocation = "";
    private String encryptionKey = "";

    /**
     * Sets the projectId for the datasource.
     *
     * @param projectId the projectId
     * @return this builder
     */
    public Builder projectId(String projectId) {
      this.projectId = projectId;
      return this;
    }

    /**
     * Sets the datasourceName for the datasource.
     *
     * @param datasourceName the datasourceName
     * @return this builder
     */
    public Builder datasourceName(String datasourceName) {
      this.datasourceName = datasourceName;
      return this;
    }

    /**
     * Sets the dataSourceId for the datasource.
     *
     * @param dataSourceId the dataSourceId
     * @return this builder
     */
    public Builder dataSourceId(String dataSourceId) {
      this.dataSourceId = dataSourceId;
      return this;
    }

    /**
     * Sets the contentUrl for the datasource.
     *
     * @param contentUrl the contentUrl
     * @return this builder
     */
    public Builder contentUrl(String contentUrl) {
      this.contentUrl = contentUrl;
      return this;
    }

    /**
     * Sets the extractLocation for the datasource.
     *
     * @param extractLocation the extractLocation
     * @return this builder
     */
    public Builder extractLocation(String extractLocation) {
      this.extractLocation = extractLocation;
      return this;
    }

    /**
     * Sets the encryptionKey for the datasource.
     *
     * @param encryptionKey the encryptionKey
     * @return this builder
     */
    public Builder encryptionKey(String encryptionKey) {
      this.encryptionKey = encryptionKey;
      return this;
    }

    /**
     * Can be called more than once; each call captures the builder's values at that moment.
     */
    public DatasourceInfoModel build() {
      return new DatasourceInfoModel(this);
    }
  }
}
