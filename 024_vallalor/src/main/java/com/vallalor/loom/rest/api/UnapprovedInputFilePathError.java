/*
 * Error for an input connection whose file path is not approved. Jackson builds it from message,
 * id, additionalInfo and connectionId, and all four go unchanged to the superclass constructor.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nonnull;

public class UnapprovedInputFilePathError extends InputConnectivityError {
  @JsonCreator
  public UnapprovedInputFilePathError(
      @JsonProperty("message") String message,
      @JsonProperty("id") String id,
      @JsonProperty("additionalInfo") Map<String, String> additionalInfo,
      @JsonProperty("connectionId") @Nonnull String connectionId) {
    super(message, id, additionalInfo, connectionId);
  }

  @Override
  public String toString() {
    // connectionId is the inherited field set by the superclass constructor; the superclass text
    // follows after a newline.
    return "Unapproved file path for input connection: "
        + connectionId
        + "\n"
        + super.toString();
  }
}
