/*
 * An immutable description of an expression function: its names, group, return and parameter
 * types, and four trait flags. The JSON creator takes type names as strings and resolves them
 * through BasicType.fromExpressionType, so an unknown name becomes None. The second constructor
 * takes already-resolved types. Equality and hashing cover all nine fields, while toString gives
 * only the name.
 */
package com.vallalor.loom.lang.api.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * A function usable in expressions, with its return and parameter types and its traits.
 */
@Immutable
public class ExpressionFunction {
  public final String name;
  public final String minervaFunctionName;
  public final String group;
  public final BasicType returnType;
  public final ImmutableList<BasicType> paramTypes;
  public final boolean isAggregate;
  public final boolean isTableCalc;
  public final boolean isAnalytic;
  public final boolean isVarArgs;

  @JsonCreator
  public ExpressionFunction(@JsonProperty("name") String name,
                            @JsonProperty("minervaFunctionName") String minervaFunctionName,
                            @JsonProperty("group") String group,
                            @JsonProperty("returnType") String returnType,
                            @JsonProperty("paramTypes") List<String> paramTypes,
                            @JsonProperty("isAggregate") boolean isAggregate,
                            @JsonProperty("isTableCalc") boolean isTableCalc,
                            @JsonProperty("isAnalytic") boolean isAnalytic,
                            @JsonProperty("isVarArgs") boolean isVarArgs) {
    this.name = name;
    this.minervaFunctionName = minervaFunctionName;
    this.group = group;
    // For example, "INT" resolves to Int and "decimal" to None; a null name throws.
    this.returnType = BasicType.fromExpressionType(returnType);
    // Each name is resolved on its own, so ["int", "STR", "foo"] becomes [Int, Str, None]. A null
    // list or a null element throws a NullPointerException.
    this.paramTypes = ImmutableList.copyOf(paramTypes.stream().map(BasicType::fromExpressionType).iterator());
    this.isAggregate = isAggregate;
    this.isTableCalc = isTableCalc;
    this.isAnalytic = isAnalytic;
    this.isVarArgs = isVarArgs;
  }

  public ExpressionFunction(String name,
                            String minervaFunctionName,
                            String group,
                            BasicType returnType,
                            ImmutableList<BasicType> paramTypes,
                            boolean isAggregate,
                            boolean isTableCalc,
                            boolean isAnalytic,
                            boolean isVarArgs) {
    this.name = name;
    this.minervaFunctionName = minervaFunctionName;
    this.group = group;
    this.returnType = returnType;
    // The list is stored as passed in; its ImmutableList type keeps it from changing afterwards.
    this.paramTypes = paramTypes;
    this.isAggregate = isAggregate;
    this.isTableCalc = isTableCalc;
    this.isAnalytic = isAnalytic;
    this.isVarArgs = isVarArgs;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // instanceof, unlike getClass, lets an instance of a subclass equal a base instance whose nine
    // fields match.
    if (!(obj instanceof ExpressionFunction)) {
      return false;
    }
    ExpressionFunction that = (ExpressionFunction) obj;
    return isAggregate == that.isAggregate &&
        isTableCalc == that.isTableCalc &&
        isAnalytic == that.isAnalytic &&
        isVarArgs == that.isVarArgs &&
        Objects.equals(name, that.name) &&
        Objects.equals(minervaFunctionName, that.minervaFunctionName) &&
        Objects.equals(group, that.group) &&
        returnType == that.returnType &&
        Objects.equals(paramTypes, that.paramTypes);
  }

  @Override
  public int hashCode() {
    return Objects
        .hash(name, minervaFunctionName, group, returnType, paramTypes, isAggregate, isTableCalc, isAnalytic, isVarArgs);
  }

  @Override
  public String toString() {
    // Only the name is printed, so two functions that differ only in their types or flags print
    // the same.
    return name;
  }

  public static boolean shouldAttachDefaultFrame(String functionName) {
    // The comparison is exact and case-sensitive: only these three names get a default frame, so
    // "analytic_window_sum" returns false, and a null name throws.
    if (functionName.equals("ANALYTIC_WINDOW_SUM") || functionName.equals("ANALYTIC_WINDOW_AVG") || functionName.equals("LAST_VALUE")) {
      return true;
    }
    return false;
  }
}
