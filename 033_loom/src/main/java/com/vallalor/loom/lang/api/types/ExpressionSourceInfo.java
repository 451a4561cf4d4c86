package com.vallalor.loom.lang.api.types;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Source info locating an expression within a property, by its offsets and lines.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS,
    include = JsonTypeInfo.As.PROPERTY,
    property = "expressionSourceInfoType")
public interface ExpressionSourceInfo extends SourceInfo {
  /**
   * Jackson records the implementing class in "expressionSourceInfoType" so it can restore it.
   */
  String getExpression();

  String getPropertyName();

  int getStartOffset();

  int getStartline();

  int getEndOffset();

  int getEndLine();
}
