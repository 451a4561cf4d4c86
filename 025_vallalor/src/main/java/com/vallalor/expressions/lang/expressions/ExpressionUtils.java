/*
 * Translates between operator spellings and the function names they compile to, using one fixed
 * map and its inverse, which is built once when the class loads. The inverse can be built because
 * every value in the map is distinct; Collectors.toMap throws on a duplicate key.
 */
package com.vallalor.expressions.lang.expressions;

import com.google.common.collect.ImmutableMap;

import jakarta.annotation.Nonnull;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * Utility functions and constants
 */
public class ExpressionUtils {
    public static final ImmutableMap<String, String> BINARY_FUNCTION_NAME_MAP = ImmutableMap.<String, String>builder()
            .put("^", "POWER")
            .put("<>", "!=")
            .put("=", "==")
            .put("OR", "||")
            .put("AND", "&&")
            .build();

    private static final Map<String, String> reservedMap = BINARY_FUNCTION_NAME_MAP.entrySet()
            .stream()
            .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));

    /**
     * Lookup the function name for given operator name
     */
    public static String lookupFunctionName(@Nonnull String binaryFunctionName) {
        // The name is uppercased so keyword operators match in any case; for example, or gives ||.
        // A name not in the map is returned in its original case.
        String uppercaseFunctionName = binaryFunctionName.toUpperCase();
        return BINARY_FUNCTION_NAME_MAP.getOrDefault(uppercaseFunctionName, binaryFunctionName);
    }

    /**
     * Lookup an operator name for given function name
     */
    public static String lookupBinaryFunctionName(@Nonnull String functionName) {
        // Keys of the inverse map are function names such as POWER, so power becomes ^, while a
        // name not in the map is returned unchanged.
        String uppercaseFunctionName = functionName.toUpperCase();
        return reservedMap.getOrDefault(uppercaseFunctionName, functionName);
    }

    public static boolean isBinaryFunction(@Nonnull String functionName) {
        // Unlike the two lookups, this check does not uppercase, so POWER matches but power does
        // not.
        return reservedMap.containsKey(functionName);
    }
}
