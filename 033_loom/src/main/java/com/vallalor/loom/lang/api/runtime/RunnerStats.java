/*
 * Holds thread-pool counters, each starting at zero, and serializes itself to JSON so it can be
 * logged or exported as metrics.
 */
package com.vallalor.loom.lang.api.runtime;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RunnerStats {
  @JsonProperty("corePoolSize")
  public long corePoolSize = 0;

  @JsonProperty("poolSize")
  public long poolSize = 0;

  @JsonProperty("maxPoolSize")
  public long maxPoolSize = 0;

  @JsonProperty("activeTaskCount")
  public long activeTaskCount = 0;

  @JsonProperty("completedTaskCount")
  public long completedTaskCount = 0;

  @JsonProperty("totalTaskCount")
  public long totalTaskCount = 0;

  @JsonProperty("queueSize")
  public long queueSize = 0;

  @JsonProperty("largestPoolSize")
  public long largestPoolSize = 0;

  @Override
  public String toString() {
    try {
      // A new ObjectMapper is built on every call, and each public field is written under its
      // JsonProperty name.
      return new ObjectMapper().writeValueAsString(this);
    } catch (JsonProcessingException e) {
      // The checked serialization error is rethrown unchecked, so callers of toString need no try
      // block.
      throw new RuntimeException(e);
    }
  }
}
