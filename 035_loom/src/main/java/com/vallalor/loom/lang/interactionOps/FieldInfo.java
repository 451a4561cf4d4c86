/*
 * Holds one output field's name, FieldType, expression text and compiled expression, as
 * buildFieldInfos produces and createFields consumes. originalFieldName stays null unless the
 * five-argument constructor sets it; createFields then uses it as a fallback name when it looks up
 * the ordinal and node id.
 */
package com.vallalor.loom.lang.interactionOps;

import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.types.FieldType;

public class FieldInfo {
  public final String fieldName;
  public final FieldType fieldType;
  public final String expression;
  public final CompiledExpression compiledExpression;
  public String originalFieldName = null;

  public FieldInfo(String fieldName, FieldType fieldType, String expression, CompiledExpression compiledExpression) {
    this.fieldName = fieldName;
    this.fieldType = fieldType;
    this.expression = expression;
    this.compiledExpression = compiledExpression;
  }

  public FieldInfo(String fieldName, FieldType fieldType, String expression, CompiledExpression compiledExpression, String originalFieldName) {
    this(fieldName, fieldType, expression, compiledExpression);
    this.originalFieldName = originalFieldName;
  }
}
