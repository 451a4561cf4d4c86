/*
 * The top-level JSON shape groups three things: a list of MruFlowMetadataItem under the key
 * mostRecentListOfDocs, a view type string, and SampleFlowMetadata entries keyed by string. Both
 * constructors leave every field non-null.
 */
package com.vallalor.loom.rest.api.mruFlows;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter class for parsing JSON holding metadata about the most recently used flows and the
 * sample flows.
 */
public class MruFlowsMetadata {
  @JsonProperty("mostRecentListOfDocs")
  public final List<MruFlowMetadataItem> mruDocs;

  @JsonProperty("viewType")
  public final String viewType;

  @JsonProperty("sampleFlowsMetadata")
  public final Map<String, SampleFlowMetadata> sampleFlowsMetadata;

  /**
   * Yields the same empty state that the other constructor produces when every argument is null.
   */
  public MruFlowsMetadata() {
    this.mruDocs = new ArrayList<>();
    this.viewType = "";
    this.sampleFlowsMetadata = new HashMap<>();
  }

  public MruFlowsMetadata(
      @JsonProperty("mostRecentListOfDocs") List<MruFlowMetadataItem> mruDocs,
      @JsonProperty("viewType") String viewType,
      @JsonProperty("sampleFlowsMetadata") Map<String, SampleFlowMetadata> sampleFlowsMetadata) {
    // Absent values become an empty list, an empty string and an empty map, so callers can iterate
    // without null checks. For example, a payload with only viewType gives an empty mruDocs and an
    // empty sampleFlowsMetadata.
    this.mruDocs = mruDocs != null ? mruDocs : new ArrayList<>();
    this.viewType = viewType != null ? viewType : "";
    this.sampleFlowsMetadata = sampleFlowsMetadata != null ? sampleFlowsMetadata : new HashMap<>();
  }
}
