/*
 * Carries the display metadata for one sample flow, the value type of the sampleFlowsMetadata map.
 * It holds a version string, input and output counts, output node details and an SVG thumbnail
 * string.
 */
package com.vallalor.loom.rest.api.mruFlows;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SampleFlowMetadata {

  @JsonProperty("versionNumber")
  public final String versionNumber;

  @JsonProperty("inputCount")
  public final int inputCount;

  @JsonProperty("outputCount")
  public final int outputCount;

  @JsonProperty("outputNodes")
  public final List<MruFlowOutputNodeMetadata> outputNodes;

  @JsonProperty("svgThumbnail")
  public final String svgThumbnail;

  /**
   * Unlike MruFlowsMetadata, nulls are kept as given here, so outputNodes and the string fields
   * may be null.
   */
  public SampleFlowMetadata(
      @JsonProperty("versionNumber") String versionNumber,
      @JsonProperty("inputCount") int inputCount,
      @JsonProperty("outputCount") int outputCount,
      @JsonProperty("outputNodes") List<MruFlowOutputNodeMetadata> outputNodes,
      @JsonProperty("svgThumbnail") String svgThumbnail) {
    this.versionNumber = versionNumber;
    this.inputCount = inputCount;
    this.outputCount = outputCount;
    this.outputNodes = outputNodes;
    this.svgThumbnail = svgThumbnail;
  }
}
