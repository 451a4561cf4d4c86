/*
 * Immutable record of a published datasource: its name, luid, content url and project luid.
 * Jackson writes each field under its own name, and Lombok supplies the getters.
 */
package com.vallalor.loom.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;

/**
 * Basic information about a published datasource of the signed-in site.
 */
public class DatasourceInfo {

  @Getter
  @JsonProperty
  private final String name;
  @Getter
  @JsonProperty
  private final String datasourceLuid;
  @Getter
  @JsonProperty
  private final String contentUrl;
  @Getter
  @JsonProperty
  private final String projectLuid;

  /**
   * Stores the values as given, nulls included.
   */
  public DatasourceInfo(String name, String datasourceLuid, String contentUrl, String projectLuid) {
    this.name = name;
    this.datasourceLuid = datasourceLuid;
    this.contentUrl = contentUrl;
    this.projectLuid = projectLuid;
  }
}
