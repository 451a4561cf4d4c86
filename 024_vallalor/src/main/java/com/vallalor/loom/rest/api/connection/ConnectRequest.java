/*
 * Carries a connect request whose attribute values are StringParameter objects rather than plain
 * strings, together with the ParameterScope used to resolve them. Jackson builds it through the
 * annotated constructor, and getConnectionAttributes turns each parameter into a string when it is
 * called.
 */
package com.vallalor.loom.rest.api.connection;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.HashMap;
import java.util.Map;

public class ConnectRequest {
  private String connectionId;
  private HashMap<String, StringParameter> connectionAttributes;
  private ParameterScope parameterScope;

  @JsonCreator
  public ConnectRequest(@JsonProperty("connectionId") String connectionId,
      @JsonProperty("connectionAttributes")HashMap<String, StringParameter> connectionAttributes,
      @JsonProperty("parameterScope") ParameterScope parameterScope) {
    this.connectionId = connectionId;
    this.connectionAttributes = connectionAttributes;
    this.parameterScope = parameterScope;
  }

  public String getConnectionId() {
    return connectionId;
  }

  /**
   * Resolution is lazy: each call builds a new map from the current parameterScope, so calling
   * setParameterScope first changes the values returned. connectionAttributes and each of its
   * values must be non-null, because the loop dereferences both.
   */
  public HashMap<String, String> getConnectionAttributes() {
    HashMap<String, String> resolvedConnectionAttributes = new HashMap<>();
    for (Map.Entry<String, StringParameter> attributeEntry : connectionAttributes.entrySet()) {
      resolvedConnectionAttributes.put(attributeEntry.getKey(),
          attributeEntry.getValue().getValue(parameterScope));
    }

    return resolvedConnectionAttributes;
  }

  /**
   * This is the only field that can change after construction; it replaces the scope used by later
   * getConnectionAttributes calls.
   */
  public void setParameterScope(ParameterScope parameterScope) {
    this.parameterScope = parameterScope;
  }
}
