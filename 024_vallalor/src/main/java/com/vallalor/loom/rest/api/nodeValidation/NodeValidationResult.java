/*
 * Holds the Jackson-bound outcome of validation: a list of errors, field symbols grouped under
 * string keys, an implied expression and a map of implied attributes. Values are stored as given,
 * with no defaults.
 */
package com.vallalor.loom.rest.api.nodeValidation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.rest.api.NodeError;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/** Stores the result of validating a node */
public class NodeValidationResult {

  @JsonProperty("errors")
  private final List<NodeError> errors;

  @JsonProperty("fieldSymbols")
  private final Map<String, List<FieldSymbol>> fieldSymbols;

  @JsonProperty("impliedExpression")
  @Nullable
  private final String impliedExpression;

  /**
   * Written out through its annotation, but no getter here exposes it.
   */
  @JsonProperty("impliedAttributes")
  @Nullable
  private final Map<String, String> impliedAttributes;

  /**
   * The constructor keeps the passed list and maps by reference, so later changes to them through
   * the caller show up in this result.
   */
  @JsonCreator
  public NodeValidationResult(
      @JsonProperty("errors") List<NodeError> errors,
      @JsonProperty("fieldSymbols") Map<String, List<FieldSymbol>> fieldSymbols,
      @JsonProperty("impliedExpression") String impliedExpression,
      @JsonProperty("impliedAttributes") Map<String, String> impliedAttributes) {
    this.errors = errors;
    this.fieldSymbols = fieldSymbols;
    this.impliedExpression = impliedExpression;
    this.impliedAttributes = impliedAttributes;
  }

  public List<NodeError> getErrors() {
    return errors;
  }

  public Map<String, List<FieldSymbol>> getFieldSymbols() {
    return fieldSymbols;
  }

  @Nullable
  public String getImpliedExpression() {
    return impliedExpression;
  }
}
