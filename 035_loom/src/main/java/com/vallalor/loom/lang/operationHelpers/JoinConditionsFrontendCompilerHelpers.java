/*
 * Compiles a join node's conditions. For each condition it resolves the left, right and comparator
 * strings in the parameter scope, compiles the left side against the left provider and the right
 * side against the right provider as scalar expressions, and maps the comparator to a
 * ConditionType. Problems go into the caller's shared errors list instead of being thrown; only a
 * LoomException from the compiler escapes. Every condition is checked even after one fails, so one
 * call reports all of them.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.SimpleJoinCondition;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.exceptions.frontend.RequiredPropertyMissing;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.logicalmodel.ConditionType;
import com.vallalor.loom.lang.expressions.EnvironmentTypeProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionType;
import com.vallalor.loom.lang.expressions.NodeProperty;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.List;
import java.util.Optional;

import static com.vallalor.loom.lang.operationHelpers.SimpleJoinCompilerConstants.COMPARATOR_TEMPLATE;
import static com.vallalor.loom.lang.operationHelpers.SimpleJoinCompilerConstants.LEFT_CONDITION_TEMPLATE;
import static com.vallalor.loom.lang.operationHelpers.SimpleJoinCompilerConstants.NO_CONDITION_TEMPLATE;
import static com.vallalor.loom.lang.operationHelpers.SimpleJoinCompilerConstants.RIGHT_CONDITION_TEMPLATE;

/**
 * Compiles a join's conditions: each side's expression against its input, and the comparator.
 */
public final class JoinConditionsFrontendCompilerHelpers {

  private JoinConditionsFrontendCompilerHelpers() {
  }

  /**
   * The compiled conditions, or empty when there are none or any of them has an error (recorded in errors).
   */
  public static Optional<ImmutableList<CompiledJoinCondition>> processConditions(
      Optional<List<SimpleJoinCondition>> conditions, ParameterScope parameterScope, String nodeId,
      EnvironmentTypeProvider leftProvider, EnvironmentTypeProvider rightProvider,
      ExpressionCompiler fedExprCompiler, List<NodePropertyError> errors) throws LoomException {
    if (!conditions.isPresent()) {
      return Optional.empty();
    }
    // An absent list returns empty with no error. A present but empty list is reported as a
    // missing property.
    if (conditions.get().isEmpty()) {
      errors.add(new RequiredPropertyMissing(new TableauErrorCode(-879893342), NO_CONDITION_TEMPLATE, nodeId));
      return Optional.empty();
    }
    ImmutableList.Builder<CompiledJoinCondition> compiled = ImmutableList.builder();
    boolean failed = false;
    // The index i fills the property-path templates. A bad left side in condition 2 is reported
    // under LEFT_CONDITION_TEMPLATE formatted with 2.
    for (int i = 0; i < conditions.get().size(); i++) {
      SimpleJoinCondition condition = conditions.get().get(i);
      String left = condition.getLeftExpression() == null ? null
          : condition.getLeftExpression().getValue(parameterScope);
      String right = condition.getRightExpression() == null ? null
          : condition.getRightExpression().getValue(parameterScope);
      String comparator = condition.getComparator() == null ? null
          : condition.getComparator().getValue(parameterScope);
      // Both sides and the comparator are checked before deciding on the condition, so a condition
      // broken in several places reports each problem.
      CompiledExpression compiledLeft = compileSide(left, String.format(LEFT_CONDITION_TEMPLATE, i), nodeId,
          leftProvider, fedExprCompiler, errors);
      CompiledExpression compiledRight = compileSide(right, String.format(RIGHT_CONDITION_TEMPLATE, i), nodeId,
          rightProvider, fedExprCompiler, errors);
      // A null comparator string, or one for which fromString yields null, gives a
      // missing-comparator error.
      ConditionType conditionType = comparator == null ? null : ConditionType.fromString(comparator);
      if (conditionType == null) {
        errors.add(new RequiredPropertyMissing(new TableauErrorCode(-879893342),
            String.format(COMPARATOR_TEMPLATE, i), nodeId));
      }
      // A failed condition is left out and marks the whole result as failed, so a partial list is
      // never returned.
      if (compiledLeft == null || compiledRight == null || conditionType == null) {
        failed = true;
        continue;
      }
      compiled.add(new CompiledJoinCondition(left, compiledLeft, right, compiledRight, conditionType));
    }
    return failed ? Optional.empty() : Optional.of(compiled.build());
  }

  private static CompiledExpression compileSide(String expression, String propertyPath, String nodeId,
                                                EnvironmentTypeProvider typeProvider,
                                                ExpressionCompiler fedExprCompiler,
                                                List<NodePropertyError> errors) throws LoomException {
    // An empty string counts as missing, just like null.
    if (expression == null || expression.isEmpty()) {
      errors.add(new RequiredPropertyMissing(new TableauErrorCode(-879893342), propertyPath, nodeId));
      return null;
    }
    // compileExpression can report errors into the list without throwing. Comparing the list's
    // size before and after detects this: with 3 errors before the call and 4 after, the side
    // yields null.
    int errorCount = errors.size();
    try {
      CompiledExpression compiled = fedExprCompiler.compileExpression(expression,
          new NodeProperty(nodeId, propertyPath), typeProvider, ExpressionType.Scalar, errors);
      return errors.size() > errorCount ? null : compiled;
    } catch (ExpressionError e) {
      return null;
    }
  }
}
