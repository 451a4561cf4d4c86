/*
 * Carries a request to list the fields of a Relation, with connection attributes held as
 * StringParameter values plus a ParameterScope for resolving them. Jackson builds it through the
 * annotated constructor, and it is read-only after that.
 */
package com.vallalor.loom.rest.api.connection;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.Relation;

import java.util.HashMap;
import java.util.Map;

public class ListFieldsRequest {

  private HashMap<String, StringParameter> connectionAttributes;
  private Relation relation;
  private ParameterScope parameterScope;

  @JsonCreator
  public ListFieldsRequest(@JsonProperty("connectionAttributes")HashMap<String, StringParameter> connectionAttributes,
      @JsonProperty("relation") Relation relation,
      @JsonProperty("parameterScope") ParameterScope parameterScope) {
    this.connectionAttributes = connectionAttributes;
    this.relation = relation;
    this.parameterScope = parameterScope;
  }

  /**
   * Resolves with the scope passed in, which shadows the stored field; a caller that wants the
   * request's own scope passes getParameterScope(). Each call builds a fresh map, and
   * connectionAttributes and its values must be non-null.
   */
  public HashMap<String, String> getConnectionAttributes(ParameterScope parameterScope) {
    HashMap<String, String> resolvedConnectionAttributes = new HashMap<>();
    for (Map.Entry<String, StringParameter> attributeEntry : connectionAttributes.entrySet()) {
      resolvedConnectionAttributes.put(attributeEntry.getKey(),
          attributeEntry.getValue().getValue(parameterScope));
    }

    return resolvedConnectionAttributes;
  }

  public Relation getRelation() {
    return relation;
  }

  /**
   * Exposes the scope read from JSON so that a caller can hand it to getConnectionAttributes.
   */
  public ParameterScope getParameterScope() {
    return parameterScope;
  }
}
