package com.vallalor.loom.crma.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of the Analytics folders (apps) a user can publish to, as the Analytics REST API returns
 * it; nextPageUrl is null on the last page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Folders {

  @JsonProperty
  private List<Folder> folders;

  @JsonProperty
  private String nextPageUrl;

  /** An Analytics folder: its id, API name and display label. */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Folder {
    @JsonProperty
    private String id;

    @JsonProperty
    private String name;

    @JsonProperty
    private String label;
  }
}
