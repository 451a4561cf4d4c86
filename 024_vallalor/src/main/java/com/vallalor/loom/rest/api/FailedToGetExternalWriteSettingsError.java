/*
 * Output connectivity error for a node when the site's external write settings could not be
 * fetched. Jackson rebuilds it from the four JSON properties passed to the parent.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import javax.annotation.Nonnull;

public class FailedToGetExternalWriteSettingsError extends OutputConnectivityError {

  @JsonCreator
  public FailedToGetExternalWriteSettingsError(
      @JsonProperty("message") String message,
      @JsonProperty("id") String id,
      @JsonProperty("additionalInfo") Map<String, String> additionalInfo,
      @JsonProperty("nodeId") @Nonnull String nodeId) {
    super(message, id, additionalInfo, nodeId);
  }

  @Override
  public String toString() {
    // Puts a fixed explanation on its own line before the parent's text.
    return "Failed to get the external write settings of the site\n" + super.toString();
  }
}
