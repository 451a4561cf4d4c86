package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Response for a PublishFlowPreCheck call, holding connection and node warnings keyed by id.
 */
public class PublishFlowPreCheckResponse {
  @JsonProperty public PublishFlowPreCheckWarnings warnings = new PublishFlowPreCheckWarnings();

  /**
   * Both maps start empty, so the serialized warnings object always has both keys. Each id maps to
   * a small map of details.
   */
  class PublishFlowPreCheckWarnings {

    @JsonProperty public Map<String, Map<String, String>> connectionWarnings = new HashMap<>();
    @JsonProperty public Map<String, Map<String, String>> nodeWarnings = new HashMap<>();

    public PublishFlowPreCheckWarnings() {}
  }
}
