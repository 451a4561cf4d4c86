/*
 * Logical or over a list of filters. Each child filter is compiled in list order via
 * compileExpressions, and all results become arguments of one boolean "||" call.
 */
package com.vallalor.loom.lang.interactionOps;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingReturnType;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionContext;

public class InteractionOrFilter extends InteractionFilter {
    public final ImmutableList<InteractionFilter> filter;

    public InteractionOrFilter(ImmutableList<InteractionFilter> filter) {
        this.filter = filter;
    }

    @Override
    CompiledExpression calcExpression(
            ExpressionCompiler fedExprCompiler,
            ExpressionContext context)
            throws ExpressionError, ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType {
        // The children become a flat argument list rather than nested binary ors, so three filters
        // give one "||" node with three children. An empty list yields a "||" call with no
        // arguments.
        return createComposedExpr("||", compileExpressions(filter, fedExprCompiler, context));
    }
}
