/*
 * Immutable JSON wrapper for the URL string produced by a publish, stored and returned unchanged.
 */
package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PublishFlowResponse {

  @JsonProperty private final String publishResultUrl;

  public PublishFlowResponse(String publishResultUrl) {
    this.publishResultUrl = publishResultUrl;
  }

  public String getPublishResultUrl() {
    return publishResultUrl;
  }
}
