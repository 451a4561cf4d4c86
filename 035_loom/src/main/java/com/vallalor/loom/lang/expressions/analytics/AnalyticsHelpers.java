/*
 * Classifies fields and expression strings as analytics, and turns analytics filter predicates
 * into standalone fields. A field is analytics when an OverExpType node appears under its compiled
 * expression, reached through function-call and case children. A string qualifies when the
 * generated expression grammar's analytics comparison rule parses it cleanly. The filter helper
 * reads only the first filter of an entity, and the case helper returns only the first
 * function-call child of a case expression.
 */
package com.vallalor.loom.lang.expressions.analytics;

import com.google.common.collect.ImmutableMap;
import com.vallalor.formats.TableauExpressionLexer;
import com.vallalor.formats.TableauExpressionParser;
import com.vallalor.loom.aqlFormat.BindingType;
import com.vallalor.loom.aqlFormat.FuncallType;
import com.vallalor.loom.aqlFormat.OverExpType;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.UserFilter;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledCaseExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledFuncallExpression;

import java.util.Optional;
import java.util.Stack;
import java.util.UUID;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.lang3.tuple.ImmutablePair;

/** helpers for analytics expressions */
public final class AnalyticsHelpers {

  private static boolean isAnalyticsField(CalculatedField field) {
    // Depth-first walk with an explicit stack; only FuncallType and CompiledCaseExpression nodes
    // are opened, so any other node type is a leaf. A null compiled expression is popped, matches
    // nothing, and yields false.
    Stack<CompiledExpression> expressions = new Stack<>();
    expressions.push(field.getCompiledExpression());
    while (!expressions.isEmpty()) {
      CompiledExpression curr = expressions.pop();
      // Returns at the first OverExpType found, without visiting the rest of the tree.
      if (curr instanceof OverExpType) {
        return true;
      } else if (curr instanceof FuncallType) {
        ((FuncallType) curr).getLogicalExp().stream().forEach(e -> expressions.push(e));
      } else if (curr instanceof CompiledCaseExpression) {
        ((CompiledCaseExpression) curr).getLogicalExp().stream().forEach(e -> expressions.push(e));
      }
    }
    return false;
  }

  /**
   * Returns true if the field is an analytics field
   *
   * @param field
   * @return True if analytics field or false if regular field
   */
  public static boolean isAnalyticsField(LogicalField field) {
    return (field instanceof CalculatedField) && isAnalyticsField((CalculatedField) field);
  }

  public static boolean isAnalyticsComparison(String expression) {
    CharStream charStream = CharStreams.fromString(expression);
    TableauExpressionLexer lexer = new TableauExpressionLexer(charStream);
    CommonTokenStream tokens = new CommonTokenStream(lexer);
    TableauExpressionParser parser = new TableauExpressionParser(tokens);
    // Parses the whole string with the compareValidAnalyticsExpression rule of the generated
    // grammar.
    ParserRuleContext context = parser.compareValidAnalyticsExpression();

    // Accepted only when parsing reported zero syntax errors and produced a context.
    return parser.getNumberOfSyntaxErrors() <= 0 && context != null;
  }

  /**
   * Builds a boolean CalculatedField under a random name from the first filter of the given
   * calculated entity, reusing that filter's node id, expression and lookup fields.
   *
   * @param calculatedEntity Calculated entity whose first filter holds the analytics predicate
   * @return Corresponding CalculatedField built from the filter
   */
  public static CalculatedField isolateAnalyticsFromFilterPredicate(
      CalculatedEntity calculatedEntity) {

    // A random UUID name makes each call's field name distinct.
    String isolatedAnalyticsFieldName = UUID.randomUUID().toString();
    // Expects at least one filter. The field reuses that filter's node id, and the second id joins
    // the node id with the random name, so node id N and name U give NU.
    CalculatedField isolatedAnalyticsField =
        new CalculatedField(
            isolatedAnalyticsFieldName,
            "boolean",
            "LEN_RUS_S2",
            false,
            null,
            calculatedEntity.getFilters().get(0).getNodeId(),
            calculatedEntity.getFilters().get(0).getNodeId() + isolatedAnalyticsFieldName,
            calculatedEntity.getFilters().get(0).getCompiledExpression(),
            calculatedEntity.getFilters().get(0).getExpression(),
            calculatedEntity.getFilters().get(0).getLookupFields(),
            CalculationType.inline,
            CalculatedField.UNDEFINED_NODEID,
            CalculatedField.UNDEFINED_ORDINAL,
            false,
            CalculatedField.UNDEFINED_SEMANTICROLE,
            ImmutableMap.of(),
            false);

    return isolatedAnalyticsField;
  }

  public static Optional<ImmutablePair<Integer, CompiledFuncallExpression>>
      getFunctionWithIndexFromCompiledCaseExpression(BindingType bindingFromUnderlyingLogicalOps) {
    // The binding's logical expression must be a CompiledCaseExpression, otherwise the cast throws
    // ClassCastException.
    CompiledCaseExpression caseExpression =
        (CompiledCaseExpression) bindingFromUnderlyingLogicalOps.getLogicalExp();

    // Scans children in order and returns the first function-call child with its position; for
    // children [literal, funcall A, funcall B] the result is (1, A). The result is empty if no
    // child is a function call.
    for (int i = 0; i < caseExpression.getLogicalExp().size(); i++) {
      CompiledExpression currExpression = caseExpression.getLogicalExp().get(i);
      if (currExpression instanceof CompiledFuncallExpression) {
        return Optional.of(new ImmutablePair(i, (CompiledFuncallExpression) currExpression));
      }
    }
    return Optional.empty();
  }
}
