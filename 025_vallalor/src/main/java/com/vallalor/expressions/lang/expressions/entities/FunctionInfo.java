/*
 * Pairs a function name with the list of basic types it may return, and compares two such pairs by
 * value.
 */
package com.vallalor.expressions.lang.expressions.entities;

import com.google.common.collect.ImmutableList;
import com.vallalor.expressions.lang.expressions.api.types.BasicType;

import java.util.Objects;

public class FunctionInfo {
    public final String functionName;
    public final ImmutableList<BasicType> returnDataTypes;

    public FunctionInfo(String functionName, ImmutableList<BasicType> returnDataTypes) {
        this.functionName = functionName;
        this.returnDataTypes = returnDataTypes;
    }

    /**
     * Uses the same rule as the field comparison. Names must match and each return type list must
     * contain every element of the other, ignoring order and repeats. Both null counts as equal;
     * one null does not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FunctionInfo that = (FunctionInfo)o;
        if (!Objects.equals(functionName, that.functionName)) return false;
        if (returnDataTypes == null && that.returnDataTypes == null) {
            return true;
        } else if (returnDataTypes != null && that.returnDataTypes != null) {
            return returnDataTypes.containsAll(that.returnDataTypes) && that.returnDataTypes.containsAll(
                    returnDataTypes);
        } else {
            return false;
        }
    }
}
