/*
 * Describes one output node of a flow as a pair of strings, its name and output type, bound to
 * JSON by Jackson.
 */
package com.vallalor.loom.rest.api.mruFlows;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MruFlowOutputNodeMetadata {
  @JsonProperty("name")
  public final String name;

  @JsonProperty("outputType")
  public final String outputType;

  public MruFlowOutputNodeMetadata(
      @JsonProperty("name") String name, @JsonProperty("outputType") String outputType) {
    this.name = name;
    this.outputType = outputType;
  }
}
