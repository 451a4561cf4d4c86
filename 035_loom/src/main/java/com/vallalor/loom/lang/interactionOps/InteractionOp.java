/*
 * Root of the interaction operations. Each one turns itself into a compiled expression through
 * calcExpression, given a compiler and a context. compileExpressions is the shared helper that
 * compiles a list of child operations in order, and composite filters use it to gather their
 * arguments.
 */
package com.vallalor.loom.lang.interactionOps;

import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingReturnType;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionContext;

import java.util.List;

public abstract class InteractionOp {
    /**
     * Package-private, so only classes in this package implement or call it.
     */
    abstract CompiledExpression calcExpression(
            ExpressionCompiler fedExprCompiler,
            ExpressionContext context)
            throws ExpressionError, ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType;

    protected CompiledExpression[] compileExpressions(
            List<? extends InteractionOp> subOperations,
            ExpressionCompiler fedExprCompiler,
            ExpressionContext context)
            throws ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType, ExpressionError {
        // The result array matches the list in length and index order, and an empty list gives an
        // empty array. The first child that fails aborts the loop with its exception.
        CompiledExpression[] retVal = new CompiledExpression[subOperations.size()];
        for (int i = 0; i < subOperations.size(); i++) {
            retVal[i] = subOperations.get(i).calcExpression(fedExprCompiler, context);
        }
        return retVal;
    }
}
