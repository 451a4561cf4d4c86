/*
 * Compiled case node whose ordered child list is its logicalExp list; adding a child also merges
 * that child's field dependencies into this node's set.
 */
package com.vallalor.loom.lang.expressions.compiledExpressions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.aqlFormat.CaseExpType;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.ResolvedTypeProvider;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class CompiledCaseExpression extends CaseExpType implements ExpressionWithChildren {
  public CompiledCaseExpression() {
    super();
  }

  @JsonCreator
  public CompiledCaseExpression(
      @JsonProperty("fieldDependencies") Set<String> fieldDependencies,
      @JsonProperty("fieldOutputs") Set<String> fieldOutputs,
      @JsonProperty("typeProvider") ExpressionTypeProvider typeProvider,
      @JsonProperty("collation") String collation,
      @JsonProperty("logicalExp") List<CompiledExpression> logicalExp) {
    super(fieldDependencies, fieldOutputs, typeProvider, collation, logicalExp);
  }

  public void addChildExpression(CompiledExpression compiledLogicalExpression) {
    // Merges the child's dependencies first, then appends the child at the end of the list.
    this.getFieldDependencies().addAll(compiledLogicalExpression.getFieldDependencies());
    getLogicalExp().add(compiledLogicalExpression);
  }

  public void addChildExpressions(CompiledExpression[] compiledLogicalExpression) {
    // An empty array adds nothing.
    for (CompiledExpression le : compiledLogicalExpression) {
      addChildExpression(le);
    }
  }

  @Override
  @JsonIgnore
  public List<CompiledExpression> getChildren() {
    return getLogicalExp();
  }

  @Override
  public void replaceChildren(Collection<CompiledExpression> newChildren) {
    // Replaces the list contents in place; the field dependency set is left as it was.
    getChildren().clear();
    getChildren().addAll(newChildren);
  }

  @Override
  public CompiledExpression copy() {
    CompiledCaseExpression retVal = new CompiledCaseExpression();
    retVal.setTypeProvider(this.getTypeProvider());
    // The new node gets a new list holding the same child objects, so later edits to a child are
    // seen by both nodes.
    retVal.getChildren().addAll(this.getChildren());
    retVal.getFieldDependencies().addAll(this.getFieldDependencies());
    retVal.setCollation(this.getCollation());
    return retVal;
  }

  @Override
  public CompiledExpression deepCopyWithResolvedTypes() {
    // Each child is deep-copied recursively with resolved types, and this node's type provider is
    // wrapped by ResolvedTypeProvider.create.
    List<CompiledExpression> childrenWithResolvedTypes =
        getLogicalExp().stream()
            .map(CompiledExpression::deepCopyWithResolvedTypes)
            .collect(Collectors.toList());
    // The current dependency set, output set and collation are passed to the constructor as they
    // are.
    return new CompiledCaseExpression(
        fieldDependencies,
        fieldOutputs,
        ResolvedTypeProvider.create(typeProvider),
        collation,
        childrenWithResolvedTypes);
  }
}
