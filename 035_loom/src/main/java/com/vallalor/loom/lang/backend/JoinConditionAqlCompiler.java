/*
 * Turns a list of relationship join conditions into a ConditionsType that holds one ConditionType
 * per input condition, in the same order. Each condition gets an operator and exactly two operand
 * expressions: two integer literals for an "all" condition, otherwise identifiers for the left and
 * right fields. For string fields, both operands may be wrapped in collation casts, with the
 * collation chosen from the collations of the two fields. An empty list gives an empty
 * ConditionsType.
 */
package com.vallalor.loom.lang.backend;

import com.vallalor.loom.aqlFormat.ConditionType;
import com.vallalor.loom.aqlFormat.ConditionsType;
import com.vallalor.loom.common.CollationUtils;
import com.vallalor.loom.lang.AqlCollationUtils;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.Relationship;

import java.util.List;
import java.util.Map;

/**
 * Compiler that takes a list of join conditions and returns related query generator of type
 * ConditionsType.
 */
class JoinConditionAqlCompiler {

  /**
   * Each left-hand field name must be a key in joinEntityFields and each right-hand name a key in
   * rightSideFields; otherwise the lookup yields null and reading its datatype throws a
   * NullPointerException.
   */
  static ConditionsType compileJoinConditions(List<Relationship.Condition> conditions,
      Map<String, LogicalField> joinEntityFields, Map<String, LogicalField> rightSideFields) {
    ConditionsType retVal = new ConditionsType();
    for (Relationship.Condition curr : conditions) {

      ConditionType condition = new ConditionType();

      // An "all" condition is expressed as 1 = 1.
      if (curr.getType().equals(com.vallalor.loom.lang.api.logicalmodel.ConditionType.cAll)) {
        condition.setOp(com.vallalor.loom.lang.api.logicalmodel.ConditionType.cEq.str);
        condition.getLogicalExp().add(IntegerLiteralUtils.createIntegerLiteral("1"));
        condition.getLogicalExp().add(IntegerLiteralUtils.createIntegerLiteral("1"));
      } else {
        condition.setOp(curr.getType().str);
        LogicalField leftField = joinEntityFields.get(curr.getLeftHandField());
        CompiledExpression leftExpression = LogicalModelCompilerHelpers
            .createIdentifier(curr.getLeftHandField(), leftField.getDatatype());
        LogicalField rightField = rightSideFields.get(curr.getRightHandField());
        CompiledExpression rightExpression = LogicalModelCompilerHelpers
            .createIdentifier(curr.getRightHandField(), rightField.getDatatype());
        // Only the left field's datatype is checked. Non-string operands are compared without
        // collation, and continue skips the add at the end of the loop so the condition is not
        // added twice.
        if (!leftField.getDatatype().equals("string")) {
          condition.getLogicalExp().add(leftExpression);
          condition.getLogicalExp().add(rightExpression);
          retVal.getCondition().add(condition);
          continue;
        }
        // Either side may have no collation and come back as null, which the checks below handle.
        String leftCollation = AqlCollationUtils.findExpressionCollation(leftField);
        String rightCollation = AqlCollationUtils.findExpressionCollation(rightField);
        // Initialized to null to allow us to detect if a value was resolved.
        String resultColl = null;
        // An LROOT collation on either side forces a binary comparison.
        if (leftCollation != null && leftCollation.equals("LROOT")) {
          resultColl = "binary";
        }
        if (rightCollation != null && rightCollation.equals("LROOT")) {
          resultColl = "binary";
        }
        // Neither side was LROOT, so the two collations decide the result.
        if (resultColl == null) {
          if (leftCollation == null && rightCollation == null) {
            // If both sides are null, the collation is binary
            resultColl = "binary";
          } else {
            resultColl = CollationUtils.resolveCollation(leftCollation, rightCollation);
          }
        }

        // Casts are skipped only when both fields already carry the resolved collation and that
        // collation is not binary. Example: with a left collation of LROOT, the result is binary,
        // so both sides get a binary cast. With a null right collation, equals fails, so casts
        // apply.
        boolean applyCollationCasts = true;
        if (!resultColl.equals("UNKNOWN")) {
          if (resultColl.equals(leftCollation) && resultColl.equals(rightCollation) && !resultColl
              .equals("binary")) {
            applyCollationCasts = false;
          }
        } else {
          // Materialize an "UNKNOWN" collation as "binary"
          resultColl = "binary";
        }
        
        // Both operands are cast to the same collation so that they compare under one rule.
        if (applyCollationCasts) {
          leftExpression = AqlCollationUtils
              .wrapExpressionInCollationCast(leftExpression, resultColl);
          rightExpression = AqlCollationUtils
              .wrapExpressionInCollationCast(rightExpression, resultColl);
        }

        condition.getLogicalExp().add(leftExpression);
        condition.getLogicalExp().add(rightExpression);
      }

      retVal.getCondition().add(condition);
    }
    return retVal;
  }

}
