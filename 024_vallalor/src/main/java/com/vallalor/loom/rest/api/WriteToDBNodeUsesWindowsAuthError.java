/*
 * Error for a write-to-database output node that uses Windows authentication. Jackson builds it
 * from message, id, additionalInfo and nodeId, all passed to the superclass.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nonnull;

public class WriteToDBNodeUsesWindowsAuthError extends OutputConnectivityError {
  @JsonCreator
  public WriteToDBNodeUsesWindowsAuthError(
      @JsonProperty("message") String message,
      @JsonProperty("id") String id,
      @JsonProperty("additionalInfo") Map<String, String> additionalInfo,
      @JsonProperty("nodeId") @Nonnull String nodeId) {
    super(message, id, additionalInfo, nodeId);
  }

  @Override
  public String toString() {
    // The header names the inherited nodeId; the superclass text follows after the newline.
    return "Write to database node: " + nodeId + " uses windows auth\n" + super.toString();
  }
}
