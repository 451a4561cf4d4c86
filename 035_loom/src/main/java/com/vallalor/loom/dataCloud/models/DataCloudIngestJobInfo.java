/*
 * Models the status record of a Data Cloud ingest job as read from JSON. Each field has an
 * explicit @JsonProperty name, and the constructor parameters repeat those names. The date fields
 * and apiVersion stay plain strings and are never parsed. Only state is exposed by a getter.
 */
package com.vallalor.loom.dataCloud.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * NON_NULL omits null string fields on output. The two int fields can never be null, so they are
 * always written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataCloudIngestJobInfo
{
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

  @JsonProperty("createdDate")
  private String createdDate;

  @JsonProperty("systemModstamp")
  private String systemModstamp;

  @JsonProperty("state")
  private String state;

  @JsonProperty("contentType")
  private String contentType;

  @JsonProperty("apiVersion")
  private String apiVersion;

  @JsonProperty("contentUrl")
  private String contentUrl;

  /**
   * Being a primitive int, retries holds 0 when the key is missing or the value is null, so 0
   * cannot tell "no retries" apart from "not reported".
   */
  @JsonProperty("retries")
  private int retries;

  @JsonProperty("totalProcessingTime")
  private int totalProcessingTime;

  public DataCloudIngestJobInfo(
      @JsonProperty("object") String object,
      @JsonProperty("id") String id,
      @JsonProperty("operation") String operation,
      @JsonProperty("sourceName") String sourceName,
      @JsonProperty("createdById") String createdById,
      @JsonProperty("createdDate") String createdDate,
      @JsonProperty("systemModstamp") String systemModstamp,
      @JsonProperty("state") String state,
      @JsonProperty("contentType") String contentType,
      @JsonProperty("apiVersion") String apiVersion,
      @JsonProperty("contentUrl") String contentUrl,
      @JsonProperty("retries") int retries,
      @JsonProperty("totalProcessingTime") int totalProcessingTime
  )
  {
    this.object = object;
    this.id = id;
    this.operation = operation;
    this.sourceName = sourceName;
    this.createdById = createdById;
    this.createdDate = createdDate;
    this.systemModstamp = systemModstamp;
    this.state = state;
    this.contentType = contentType;
    this.apiVersion = apiVersion;
    this.contentUrl = contentUrl;
    this.retries = retries;
    this.totalProcessingTime = totalProcessingTime;
  }

  /**
   * Returns the state string exactly as received, with no check against any fixed set of values.
   */
  public String getState()
  {
    return this.state;
  }


}
