/*
 * Shared names for the simple join analysis: property paths for the two inputs and the join type,
 * numeric codes for the join kinds, and the expressions that count rows before and after the join.
 */
package com.vallalor.loom.lang.operationHelpers;

// This class will define compiler wide references,
// such as the field names for the join inputs in the expected schema
public class SimpleJoinAnalysisCompilerConstants {
    public static final String LEFT_TABLE_IDENTIFIER = "/leftTableIdentifier";
    public static final String RIGHT_TABLE_IDENTIFIER = "/rightTableIdentifier";
    public static final String JOIN_TYPE_IDENTIFIER = "/joinTypeIdentifier";
    /**
     * These codes match what POST_JOIN_EXPR_PATTERN yields: 0 when the first column is null, 2
     * when the second is null, and 1 otherwise.
     */
    public static final int LEFT_ONLY = 2;
    public static final int INNER = 1;
    public static final int RIGHT_ONLY = 0;
    public static final String PRE_JOIN_EXPR = "SUM(1)";
    public static final String LEFT_ROW_COUNT_PROPERTY = "/leftRowCount";
    public static final String RIGHT_ROW_COUNT_PROPERTY = "/rightRowCount";
    /**
     * Holds the same path as JOIN_TYPE_IDENTIFIER.
     */
    public static final String JOIN_TYPE_PROPERTY =  "/joinTypeIdentifier";

    /**
     * Uses positional arguments, so String.format(pattern, "L", "R") tests [L] first and [R]
     * second.
     */
    public static final String POST_JOIN_EXPR_PATTERN = "if ISNULL([%1$s]) THEN"
                                                        + "\n  0"
                                                        + "\nELSEIF ISNULL([%2$s]) THEN"
                                                        + "\n  2"
                                                        + "\nELSE\n  1\nEND";
}
