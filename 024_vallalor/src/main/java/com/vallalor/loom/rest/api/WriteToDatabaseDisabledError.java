/*
 * Error reporting that write to database is not configured for an output node. Jackson maps
 * message, id, additionalInfo and nodeId straight to the superclass.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nonnull;

public class WriteToDatabaseDisabledError extends OutputConnectivityError {

  @JsonCreator
  public WriteToDatabaseDisabledError(
      @JsonProperty("message") String message,
      @JsonProperty("id") String id,
      @JsonProperty("additionalInfo") Map<String, String> additionalInfo,
      @JsonProperty("nodeId") @Nonnull String nodeId) {
    super(message, id, additionalInfo, nodeId);
  }

  @Override
  public String toString() {
    // Unlike the sibling errors, the header line is fixed and does not name the node.
    return "Write to database is not configured on Tableau server\n" + super.toString();
  }
}
