/*
 * Pairs a field name with the list of basic types that field may have, and compares two such pairs
 * by value.
 */
package com.vallalor.expressions.lang.expressions.entities;

import com.google.common.collect.ImmutableList;
import com.vallalor.expressions.lang.expressions.api.types.BasicType;

import java.util.Objects;

public class FieldInfo {
    public final String fieldName;
    public final ImmutableList<BasicType> dataTypes;

    public FieldInfo(String fieldName, ImmutableList<BasicType> dataTypes) {
        this.fieldName = fieldName;
        this.dataTypes = dataTypes;
    }

    /**
     * Names must match. The type lists count as equal when each contains every element of the
     * other, so order and repeats are ignored: [A, B] equals [B, A, A]. Two null lists are equal;
     * a null list and a non-null list are not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FieldInfo fieldInfo = (FieldInfo)o;
        if (!Objects.equals(fieldName, fieldInfo.fieldName)) return false;
        if (dataTypes == null && fieldInfo.dataTypes == null) {
            return true;
        } else if (dataTypes != null && fieldInfo.dataTypes != null) {
            return dataTypes.containsAll(fieldInfo.dataTypes) && fieldInfo.dataTypes.containsAll(dataTypes);
        } else {
            return false;
        }
    }
}
