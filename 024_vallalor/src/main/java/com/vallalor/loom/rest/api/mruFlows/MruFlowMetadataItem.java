/*
 * Holds one entry of the recent-flows list as a set of final public fields. Jackson builds it
 * through the annotated constructor and writes the same property names back out. Output node
 * details are nested as MruFlowOutputNodeMetadata items.
 */
package com.vallalor.loom.rest.api.mruFlows;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MruFlowMetadataItem {
  @JsonProperty("fileId")
  public final String fileId;

  @JsonProperty("lastAccessedTime")
  public final String lastAccessedTime;

  @JsonProperty("inputCount")
  public final int inputCount;

  @JsonProperty("outputCount")
  public final int outputCount;

  @JsonProperty("outputNodes")
  public final List<MruFlowOutputNodeMetadata> outputNodes;

  @JsonProperty("svgThumbnail")
  public final String svgThumbnail;

  /**
   * The constructor stores whatever it receives, including nulls. Nothing checks outputCount
   * against the size of outputNodes, and lastAccessedTime stays an unparsed string.
   */
  public MruFlowMetadataItem(
      @JsonProperty("fileId") String fileId,
      @JsonProperty("lastAccessedTime") String lastAccessedTime,
      @JsonProperty("inputCount") int inputCount,
      @JsonProperty("outputCount") int outputCount,
      @JsonProperty("outputNodes") List<MruFlowOutputNodeMetadata> outputNodes,
      @JsonProperty("svgThumbnail") String svgThumbnail) {
    this.fileId = fileId;
    this.lastAccessedTime = lastAccessedTime;
    this.inputCount = inputCount;
    this.outputCount = outputCount;
    this.outputNodes = outputNodes;
    this.svgThumbnail = svgThumbnail;
  }
}
