package com.vallalor.loom.pythonSupport.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The body of a failed TabPy request: a message and the details of the script error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse {
  private final String message;
  private final String info;

  @JsonCreator
  public ErrorResponse(@JsonProperty("message") String message, @JsonProperty("info") String info) {
    this.message = message;
    this.info = info;
  }

  public String getMessage() {
    return message;
  }

  public String getInfo() {
    return info;
  }
}
