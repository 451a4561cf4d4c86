/*
 * Immutable record of one join condition. Each side is kept both as source text and as its
 * compiled form, together with the condition type relating them.
 */
package com.vallalor.loom.lang.operationHelpers;

import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.logicalmodel.ConditionType;

/**
 * An individual condition in a join.
 */
public class CompiledJoinCondition {
    /**
     * Each side is stored twice, as text and as a compiled expression. The constructor takes both
     * as given, so callers must keep each pair consistent.
     */
    public final String leftExpression;
    public final CompiledExpression compiledLeftExpression;
    public final String rightExpression;
    public final CompiledExpression compiledRightExpression;
    public final ConditionType conditionType;

    public CompiledJoinCondition(
            String leftExpression,
            CompiledExpression compiledLeftExpression,
            String rightExpression,
            CompiledExpression compiledRightExpression,
            ConditionType conditionType)
    {
        this.leftExpression = leftExpression;
        this.compiledLeftExpression = compiledLeftExpression;
        this.rightExpression = rightExpression;
        this.compiledRightExpression = compiledRightExpression;
        this.conditionType = conditionType;
    }
}
