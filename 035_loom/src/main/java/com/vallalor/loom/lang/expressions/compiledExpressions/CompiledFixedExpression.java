/*
 * Compiled FIXED node made of an optional function call and an optional group-by list.
 * getChildren() flattens them into one list with the function first. replaceChildren reads a list
 * in that same layout back into the two parts, so both methods share one ordering. copy() builds a
 * new group-by container around the same child objects, while deepCopyWithResolvedTypes() copies
 * every part recursively.
 */
package com.vallalor.loom.lang.expressions.compiledExpressions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.aqlFormat.FixedGroupBysType;
import com.vallalor.loom.aqlFormat.FixedType;
import com.vallalor.loom.aqlFormat.FuncallType;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.ResolvedTypeProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class CompiledFixedExpression extends FixedType implements ExpressionWithChildren {
  public CompiledFixedExpression() {
    super();
  }

  @JsonCreator
  public CompiledFixedExpression(
      @JsonProperty("fieldDependencies") Set<String> fieldDependencies,
      @JsonProperty("fieldOutputs") Set<String> fieldOutputs,
      @JsonProperty("typeProvider") ExpressionTypeProvider typeProvider,
      @JsonProperty("collation") String collation,
      @JsonProperty("funcallExp") FuncallType funcallExp,
      @JsonProperty("fixedGroupBys") FixedGroupBysType fixedGroupBys) {
    super(
        fieldDependencies, fieldOutputs, typeProvider, collation, funcallExp, fixedGroupBys);
  }

  // newChildren must be in getChildren() order - the FuncallType, if present, must be first.
  @Override
  public void replaceChildren(Collection<CompiledExpression> newChildren) {
    // Field dependencies are rebuilt as the union of the new children's dependencies before the
    // count check runs.
    getFieldDependencies().clear();
    newChildren.forEach(c -> getFieldDependencies().addAll(c.getFieldDependencies()));

    CompiledExpression[] toReplace = newChildren.toArray(new CompiledExpression[0]);
    // The count must equal the current child count; a function plus two group-bys needs exactly
    // three new children.
    if (toReplace.length != getChildCount()) {
      throw new IllegalArgumentException("New children don't match expected child count");
    }
    int currentIndex = 0;
    if (funcallExp != null) {
      CompiledExpression newFunction = toReplace[currentIndex];
      if (!(newFunction instanceof FuncallType)) {
        throw new IllegalArgumentException("First child must be a function");
      }
      funcallExp = (FuncallType) newFunction;
      // The node takes its type provider from the new function, so a replaced function can change
      // this node's type.
      if (this.getTypeProvider() != funcallExp.getTypeProvider()) {
        this.setTypeProvider(funcallExp.getTypeProvider());
      }
      currentIndex++;
    }
    if (this.getFixedGroupBys() != null) {
      // Group-bys are refilled in place from the remaining items; when there is no group-by list,
      // the count check leaves only the function to replace.
      this.getFixedGroupBys().getLogicalExp().clear();
      for (int i = currentIndex; i < toReplace.length; ++i) {
        this.getFixedGroupBys().getLogicalExp().add(toReplace[i]);
      }
    }
  }

  @Override
  public List<CompiledExpression> getChildren() {
    // Builds a fresh list on each call, so changes to the returned list do not alter this node.
    List<CompiledExpression> result = new ArrayList<>();
    if (funcallExp != null) {
      result.add(funcallExp);
    }
    if (this.getFixedGroupBys() != null) {
      result.addAll(this.getFixedGroupBys().getLogicalExp());
    }
    return result;
  }

  @Override
  public CompiledExpression copy() {
    CompiledFixedExpression copiedExpression = new CompiledFixedExpression();
    // shallow copy funcallExp
    copiedExpression.setFuncallExp(this.funcallExp);
    // shallow copy groupbys. note that they're mutable so users should be careful
    if (this.getFixedGroupBys() != null) {
      // A new group-by container keeps later add or remove calls on the copy from changing the
      // original's list.
      copiedExpression.setFixedGroupBys(new FixedGroupBysType());
      copiedExpression.getFixedGroupBys().getLogicalExp().addAll(this.getFixedGroupBys().getLogicalExp());
    }
    copiedExpression.setTypeProvider(this.getTypeProvider());
    copiedExpression.setCollation(this.getCollation());
    copiedExpression.getFieldDependencies().addAll(this.getFieldDependencies());

    return copiedExpression;
  }

  @Override
  public CompiledExpression deepCopyWithResolvedTypes() {
    FuncallType funcallExpCopy = null;
    if (funcallExp != null) {
      // Both parts are copied recursively with resolved types, and a part that is null stays null.
      funcallExpCopy = (FuncallType) funcallExp.deepCopyWithResolvedTypes();
    }
    FixedGroupBysType fixedGroupBysCopy = null;
    if (fixedGroupBys != null) {
      List<CompiledExpression> expressionsWithResolvedTypes =
          fixedGroupBys.getLogicalExp().stream()
              .map(CompiledExpression::deepCopyWithResolvedTypes)
              .collect(Collectors.toList());
      fixedGroupBysCopy = new FixedGroupBysType();
      fixedGroupBysCopy.getLogicalExp().addAll(expressionsWithResolvedTypes);
    }
    return new CompiledFixedExpression(
        fieldDependencies,
        fieldOutputs,
        ResolvedTypeProvider.create(typeProvider),
        collation,
        funcallExpCopy,
        fixedGroupBysCopy);
  }

  private int getChildCount() {
    // Counts one for a present function plus one per group-by expression.
    int count = funcallExp == null ? 0 : 1;
    if (this.getFixedGroupBys() != null) {
      count += this.getFixedGroupBys().getLogicalExp().size();
    }
    return count;
  }
}
