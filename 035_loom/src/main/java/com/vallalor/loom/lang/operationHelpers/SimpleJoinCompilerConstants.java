/*
 * Shared constants for the simple join compiler: the Left and Right field namespaces, property
 * path templates for the join type, inputs and indexed conditions, and a fallback condition for
 * joins that have none.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.loom.lang.api.logicalmodel.ConditionType;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledLiteralExpression;
import com.vallalor.loom.lang.expressions.types.LiteralTypeProvider;

// This class will define compiler wide references,
// such as the field namespaces for the input fields and the join type,
// and the simple join conditions.
public class SimpleJoinCompilerConstants {
    public static final String LEFT_NAMESPACE = "Left";
    public static final String RIGHT_NAMESPACE = "Right";
    public static final String JOIN_TYPE_PROP_PATH = "/joinType";
    /**
     * Formatted with a condition index, so String.format(LEFT_CONDITION_TEMPLATE, 0) gives
     * "/conditions/0/leftExpression".
     */
    public static final String CONDITION_TEMPLATE = "/conditions/%d";
    public static final String INPUT_TEMPLATE = "/input/%s";
    public static final String LEFT_CONDITION_TEMPLATE = CONDITION_TEMPLATE+"/leftExpression";
    public static final String RIGHT_CONDITION_TEMPLATE = CONDITION_TEMPLATE+"/rightExpression";
    public static final String COMPARATOR_TEMPLATE = CONDITION_TEMPLATE+"/comparator";
    /**
     * The unindexed path for the whole condition list, as opposed to one entry in it.
     */
    public static final String NO_CONDITION_TEMPLATE = "/conditions";
    /**
     * An equality between the integer literals 1 and 2, which never holds, so it can stand in as a
     * join condition that matches no rows.
     */
    public static final CompiledJoinCondition EMPTY_COMPILED_CONDITION = new CompiledJoinCondition("1",
            new CompiledLiteralExpression(LiteralTypeProvider.INT, DataTypeEncodingsEnum.INTEGER, "1"),
            "2",
            new CompiledLiteralExpression(LiteralTypeProvider.INT, DataTypeEncodingsEnum.INTEGER, "2"),
            ConditionType.cEq
    );
}
