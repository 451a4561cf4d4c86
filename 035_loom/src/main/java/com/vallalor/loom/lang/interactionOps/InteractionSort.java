/*
 * Sort key for an interaction. It holds an expression string and a direction, and compiling it
 * just compiles the expression text against the context.
 */
package com.vallalor.loom.lang.interactionOps;

import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionContext;

public class InteractionSort extends InteractionOp {
    public final String expression;
    /**
     * The direction plays no part in calcExpression, so the compiled result carries only the key
     * and not the ordering.
     */
    public final boolean ascending;

    public InteractionSort(String expression, boolean ascending) {
        this.expression = expression;
        this.ascending = ascending;
    }

    @Override
    CompiledExpression calcExpression(
            ExpressionCompiler fedExprCompiler,
            ExpressionContext context)
            throws ExpressionError, ConflictingExpressionType, ConflictingParameterTypes {
        return fedExprCompiler.compileExpression(expression, context);
    }
}
