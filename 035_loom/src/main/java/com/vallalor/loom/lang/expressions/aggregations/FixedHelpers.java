/*
 * Detects fields whose compiled expression is a FixedType node, which requires the field to be a
 * CalculatedField.
 */
package com.vallalor.loom.lang.expressions.aggregations;

import com.vallalor.loom.aqlFormat.FixedType;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;

/** Helpers for LOD expressions */
public final class FixedHelpers {

  private static boolean isFixedField(CalculatedField field) {
    return field.getCompiledExpression() instanceof FixedType;
  }

  public static boolean isFixedField(LogicalField field) {
    // The instanceof test runs first, so the cast never fails.
    return (field instanceof CalculatedField) && isFixedField((CalculatedField) field);
  }
}
