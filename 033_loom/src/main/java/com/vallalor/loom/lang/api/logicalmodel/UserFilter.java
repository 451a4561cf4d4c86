/*
 * A filter tied to a node id, holding a compiled expression, its optional source text and a map of
 * lookup fields. Instances come from UserFilterBuilder or the annotated constructor, and toBuilder
 * hands the current values back to a new builder.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.lang.api.CompiledExpression;

import javax.annotation.Nullable;

public class UserFilter {
  private final String nodeId;
  private final CompiledExpression compiledExpression;
  @Nullable private final String expression;
  private final ImmutableMap<String, LogicalField> lookupFields;

  public static UserFilterBuilder builder() {
    return new UserFilterBuilder();
  }

  public UserFilter(
      @JsonProperty("nodeId") String nodeId,
      @JsonProperty("compiledExpression") CompiledExpression compiledExpression,
      @JsonProperty("expression") String expression,
      @JsonProperty("lookupFields") ImmutableMap<String, LogicalField> lookupFields) {
    this.nodeId = nodeId;
    // Kept as given when null or already resolved, as hasResolvedType reports; otherwise the
    // result of deepCopyWithResolvedTypes is stored, the same rule SortOrder applies.
    this.compiledExpression =
        (compiledExpression == null || compiledExpression.hasResolvedType())
            ? compiledExpression
            : compiledExpression.deepCopyWithResolvedTypes();

    this.expression = expression;
    this.lookupFields = lookupFields;
  }

  public String getNodeId() {
    return nodeId;
  }

  public CompiledExpression getCompiledExpression() {
    return compiledExpression;
  }

  public String getExpression() {
    return expression;
  }

  public ImmutableMap<String, LogicalField> getLookupFields() {
    return lookupFields;
  }

  /**
   * Passes the stored compiled expression, so a rebuilt filter starts from the already checked or
   * copied one.
   */
  public UserFilterBuilder toBuilder() {
    return new UserFilterBuilder(nodeId, compiledExpression, expression, lookupFields);
  }
}
