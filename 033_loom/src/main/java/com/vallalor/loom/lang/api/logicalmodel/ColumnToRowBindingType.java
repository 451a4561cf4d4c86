/*
 * Names the two kinds of column-to-row binding and maps each kind's lower-case text back to its
 * constant through a table built once when the enum loads.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableMap;

public enum ColumnToRowBindingType {
    LiteralExpression("literal"),
    IdentifierExpression("identifier");

    public static final ImmutableMap<String, ColumnToRowBindingType> types;

    static {
        ImmutableMap.Builder<String, ColumnToRowBindingType> builder = ImmutableMap.builder();
        for (final ColumnToRowBindingType unpivotExprType : ColumnToRowBindingType.values()) {
            builder.put(unpivotExprType.str, unpivotExprType);
        }
        types = builder.build();
    }

    public final String str;

    public static ColumnToRowBindingType fromString(String str) {
        // Lookup is exact and case-sensitive, so "literal" gives LiteralExpression while "Literal"
        // gives null.
        return types.get(str);
    }

    ColumnToRowBindingType(final String str) {
        this.str = str;
    }
}
