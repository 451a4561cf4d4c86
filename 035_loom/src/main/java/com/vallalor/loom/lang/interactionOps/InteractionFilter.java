/*
 * Base for filter interaction ops. Subclasses compile their operands and hand them to the helpers
 * here, which wrap them in one boolean scalar function call.
 */
package com.vallalor.loom.lang.interactionOps;

import com.vallalor.loom.aqlFormat.ShapeTypeEnum;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledFuncallExpression;
import com.vallalor.loom.lang.expressions.types.LiteralTypeProvider;

public abstract class InteractionFilter extends InteractionOp {
    protected CompiledExpression createComposedExpr(String functionName, CompiledExpression param) {
        return createComposedExpr(functionName, new CompiledExpression[] {param});
    }

    /**
     * The call node is always typed boolean with scalar shape. The params become its children in
     * the given order, so the function name alone decides how the operands combine. The
     * one-argument overload just wraps its param in a one-element array.
     */
    protected CompiledExpression createComposedExpr(String functionName, CompiledExpression[] params) {
        CompiledFuncallExpression retVal = new CompiledFuncallExpression();
        retVal.setTypeProvider(LiteralTypeProvider.BOOLEAN);
        retVal.setFunction(functionName);
        retVal.setShape(ShapeTypeEnum.SCALAR);
        retVal.addChildExpressions(params);
        return retVal;
    }
}
