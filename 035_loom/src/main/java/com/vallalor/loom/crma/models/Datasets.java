package com.vallalor.loom.crma.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of the Analytics datasets of a folder, as the Analytics REST API returns it;
 * nextPageUrl is null on the last page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Datasets {

  @JsonProperty
  private List<Dataset> datasets;

  @JsonProperty
  private String nextPageUrl;

  /** An Analytics dataset: its id, API name and display label. */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Dataset {
    @JsonProperty
    private String id;

    @JsonProperty
    private String name;

    @JsonProperty
    private String label;
  }
}
