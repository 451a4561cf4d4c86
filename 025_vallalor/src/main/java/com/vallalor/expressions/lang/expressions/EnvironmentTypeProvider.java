package com.vallalor.expressions.lang.expressions;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingExpressionType;
import com.vallalor.expressions.lang.expressions.api.types.FieldType;
import com.vallalor.expressions.lang.expressions.api.types.SourceInfo;
import com.vallalor.expressions.lang.expressions.api.types.TypeRestrictions;

import jakarta.annotation.Nullable;

/**
 * Provides type information for named fields of the EvaluationEnvironment. It is essentially a map
 * of field names to field types.
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "environmentTypeProviderType")
public interface EnvironmentTypeProvider {

  /**
   * Gets the field if the field is well defined (type is not null).
   */
  @JsonIgnore
  @Nullable
  FieldType get(String fieldName);

  /**
   * Gets the field's type and source info. Intended for use cases where additional source info is
   * needed (ex: errors).
   *
   * @param fieldName
   * @param sourceInfo
   */
  @JsonIgnore
  @Nullable
  FieldType lookupType(String fieldName, SourceInfo sourceInfo);

  /**
   * Returns true if we've refined the type or properties of the named field.
   *
   * @param fieldName the name of the field being refined
   */
  @JsonIgnore
  boolean refineType(String fieldName, TypeRestrictions restrictions) throws ConflictingExpressionType;
}
