/*
 * One sort key: the expression text, its compiled form and the direction, built by Jackson through
 * the annotated constructor.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.CompiledExpression;

public class SortOrder {
  final String expression;
  final CompiledExpression compiledExpression;
  final boolean isAscending;

  @JsonCreator
  public SortOrder(
      @JsonProperty("expression") String expression,
      @JsonProperty("compiledExpression") CompiledExpression compiledExpression,
      @JsonProperty("isAscending") boolean isAscending) {
    this.expression = expression;
    // A null or already resolved expression, as hasResolvedType reports, is kept as given; any
    // other is replaced by the result of deepCopyWithResolvedTypes.
    this.compiledExpression =
        (compiledExpression == null || compiledExpression.hasResolvedType())
            ? compiledExpression
            : compiledExpression.deepCopyWithResolvedTypes();
    this.isAscending = isAscending;
  }

  public String getExpression() {
    return expression;
  }

  public CompiledExpression getCompiledExpression() {
    return compiledExpression;
  }

  /**
   * Names the JSON key isAscending to match the constructor, instead of the key Jackson derives
   * from an is-prefixed boolean getter.
   */
  @JsonProperty("isAscending")
  public boolean isAscending() {
    return isAscending;
  }
}
