/*
 * Models a Data Cloud ingest job record in JSON. Each field carries an explicit @JsonProperty
 * name, which lets Jackson read and write the private fields without getters. Of those fields,
 * only id has a getter in this class.
 */
package com.vallalor.loom.dataCloud.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * NON_NULL drops any field that is still null when Jackson writes this object out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataCloudIngestJob {

  @JsonProperty("object")
  private String object;

  @JsonProperty("id")
  private String id;

  @JsonProperty("operation")
  private String operation;

  @JsonProperty("sourceName")
  private String sourceName;

  @JsonProperty("createdById")
  private String createdById;

  @JsonProperty("state")
  private String state;

  @JsonProperty("contentType")
  private String contentType;

  @JsonProperty("contentUrl")
  private String contentUrl;


  public DataCloudIngestJob(
      @JsonProperty("object") String object,
      @JsonProperty("id") String id,
      @JsonProperty("operation") String operation,
      @JsonProperty("sourceName") String sourceName,
      @JsonProperty("createdById") String createdById,
      @JsonProperty("state") String state,
      @JsonProperty("contentType") String contentType,
      @JsonProperty("contentUrl") String contentUrl
  ) {
    this.object = object;
    this.id = id;
    this.operation = operation;
    this.sourceName = sourceName;
    this.createdById = createdById;
    this.state = state;
    this.contentType = contentType;
    this.contentUrl = contentUrl;
  }

  public String getId() {
    return this.id;
  }
}
