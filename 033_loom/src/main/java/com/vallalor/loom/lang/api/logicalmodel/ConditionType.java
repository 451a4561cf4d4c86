/*
 * Enumerates comparison operators keyed by their symbols, with a reverse table from symbol to
 * constant and a helper that renders symbols for display.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableMap;

public enum ConditionType {
    cEq("=="),
    cNotEq("!="),
    cGreaterEq(">="),
    cGreater(">"),
    cLessEq("<="),
    cLess("<"),
    cAll("ALL")
    ;

    public static final ImmutableMap<String, ConditionType> types;
    static {
        ImmutableMap.Builder<String, ConditionType> builder = ImmutableMap.builder();
        for (final ConditionType conditionType : ConditionType.values()) {
            builder.put(conditionType.str, conditionType);
        }
        types = builder.build();
    }

    public final String str;

    /**
     * Takes the symbol, not the constant name: "==" gives cEq, while "=" or "cEq" give null.
     */
    public static ConditionType fromString(String str) {
        return types.get(str);
    }

    ConditionType(final String str) {
        this.str = str;
    }

    /**
     * Works on raw symbol text; a null argument throws, as a switch on a null String does.
     */
    public static String getDisplayString(String conditionType) {
        switch (conditionType) {
            case "==": // equality is displayed with a single "="
                return "=";
            default:
                return conditionType;
        }
    }
}
