/*
 * Pairs validation results with a fatal error, both bound as JSON properties. Error is named by
 * its full package because an unqualified Error would resolve to java.lang.Error.
 */
package com.vallalor.loom.rest.api.nodeValidation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class NodeValidationResponse {
  @JsonProperty("results")
  private final NodeValidationResult results;

  @JsonProperty("fatalError")
  private final com.vallalor.loom.rest.api.Error fatalError;

  /**
   * Either argument may be null; nothing here requires exactly one to be set.
   */
  @JsonCreator
  public NodeValidationResponse(
      @JsonProperty("results") NodeValidationResult results,
      @JsonProperty("fatalError") com.vallalor.loom.rest.api.Error fatalError) {
    this.results = results;
    this.fatalError = fatalError;
  }

  public NodeValidationResult getResults() {
    return this.results;
  }

  public com.vallalor.loom.rest.api.Error getFatalError() {
    return this.fatalError;
  }
}
