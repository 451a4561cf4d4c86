/*
 * Carries a request to copy an existing connection under a new id, with a map from setting name to
 * replacement string value. Jackson builds it through the annotated constructor, and it offers
 * getters only.
 */
package com.vallalor.loom.rest.api.connection;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class CloneConnectionRequest {

  private String originalConnectionId;

  private String newConnectionId;

  private Map<String, String> modifiedSettings;

  /**
   * Each JSON key maps to one argument, and a missing key leaves that argument null. The settings
   * map is kept by reference.
   */
  @JsonCreator
  public CloneConnectionRequest(
      @JsonProperty("originalConnectionId") String originalConnectionId,
      @JsonProperty("newConnectionId") String newConnectionId,
      @JsonProperty("modifiedSettings") Map<String, String> modifiedSettings) {
    this.originalConnectionId = originalConnectionId;
    this.newConnectionId = newConnectionId;
    this.modifiedSettings = modifiedSettings;
  }

  public String getOriginalConnectionId() {
    return originalConnectionId;
  }

  public String getNewConnectionId() {
    return newConnectionId;
  }

  public Map<String, String> getModifiedSettings() {
    return modifiedSettings;
  }
}
