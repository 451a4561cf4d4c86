/*
 * Negates another filter. The wrapped filter compiles first with the same compiler and context,
 * and its result becomes the only child of a boolean "!" call.
 */
package com.vallalor.loom.lang.interactionOps;

import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingReturnType;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionContext;

public class InteractionNotFilter extends InteractionFilter {
    public final InteractionFilter operand;

    public InteractionNotFilter(InteractionFilter operand) {
        this.operand = operand;
    }

    @Override
    CompiledExpression calcExpression(
            ExpressionCompiler fedExprCompiler,
            ExpressionContext context)
            throws ExpressionError, ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType {
        // Recursing into the operand means nested filters, such as a not of an or, compile
        // bottom-up. Any exception from the operand propagates unchanged and no call node is
        // built.
        CompiledExpression compiledOperand = operand.calcExpression(fedExprCompiler, context);
        return createComposedExpr("!", compiledOperand);
    }
}
