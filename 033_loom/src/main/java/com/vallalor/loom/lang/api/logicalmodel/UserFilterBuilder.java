/*
 * Mutable counterpart of UserFilter, with a getter and a chaining setter for each value. build
 * turns the lookup map into an ImmutableMap and hands everything to the UserFilter constructor,
 * which applies its own check on the compiled expression.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.lang.api.CompiledExpression;

import java.util.Map;

public class UserFilterBuilder {
  private String nodeId;
  private CompiledExpression compiledExpression;
  private String expression;
  private Map<String, LogicalField> lookupFields;

  /**
   * Leaves every value null, so setLookupFields must be called before build.
   */
  public UserFilterBuilder() {
    // default constructor
  }

  public UserFilterBuilder(
      String nodeId,
      CompiledExpression compiledExpression,
      String expression,
      Map<String, LogicalField> lookupFields) {
    this.nodeId = nodeId;
    this.compiledExpression = compiledExpression;
    this.expression = expression;
    this.lookupFields = lookupFields;
  }

  public String getNodeId() {
    return nodeId;
  }

  public UserFilterBuilder setNodeId(String nodeId) {
    this.nodeId = nodeId;
    return this;
  }

  public CompiledExpression getCompiledExpression() {
    return compiledExpression;
  }

  public UserFilterBuilder setCompiledExpression(CompiledExpression compiledExpression) {
    this.compiledExpression = compiledExpression;
    return this;
  }

  public String getExpression() {
    return expression;
  }

  public UserFilterBuilder setExpression(String expression) {
    this.expression = expression;
    return this;
  }

  public Map<String, LogicalField> getLookupFields() {
    return lookupFields;
  }

  public UserFilterBuilder setLookupFields(Map<String, LogicalField> lookupFields) {
    this.lookupFields = lookupFields;
    return this;
  }

  public UserFilter build() {
    // ImmutableMap.copyOf throws NullPointerException for a null map or for one with null keys or
    // values. A builder whose lookup fields were never set therefore fails here, while an empty
    // map works.
    return new UserFilter(nodeId, compiledExpression, expression, ImmutableMap.copyOf(lookupFields));
  }
}
