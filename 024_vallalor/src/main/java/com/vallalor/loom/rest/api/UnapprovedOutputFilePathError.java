/*
 * Error for an output node whose file path is not approved. Jackson builds it from message, id,
 * additionalInfo and nodeId, and all four go unchanged to the superclass.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nonnull;

public class UnapprovedOutputFilePathError extends OutputConnectivityError {
  @JsonCreator
  public UnapprovedOutputFilePathError(
      @JsonProperty("message") String message,
      @JsonProperty("id") String id,
      @JsonProperty("additionalInfo") Map<String, String> additionalInfo,
      @JsonProperty("nodeId") @Nonnull String nodeId) {
    super(message, id, additionalInfo, nodeId);
  }

  @Override
  public String toString() {
    // nodeId is inherited from the superclass; its own text follows the header line after a
    // newline.
    return "Unapproved file path for output node: " + nodeId + "\n" + super.toString();
  }
}
