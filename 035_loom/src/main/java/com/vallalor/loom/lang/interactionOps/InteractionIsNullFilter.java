/*
 * Filter that is true where a named column is null. The column name is turned into expression
 * text, compiled against the context, and passed as the single argument of an ISNULL call.
 */
package com.vallalor.loom.lang.interactionOps;

import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionContext;

public class InteractionIsNullFilter extends InteractionFilter {
    public final String columnName;

    public InteractionIsNullFilter(String columnName) {
        this.columnName = columnName;
    }

    @Override
    CompiledExpression calcExpression(
            ExpressionCompiler fedExprCompiler,
            ExpressionContext context)
            throws ExpressionError, ConflictingExpressionType, ConflictingParameterTypes {
        // The bare name is converted to expression text first because compileExpression takes
        // expression source. Compile failures propagate as the declared exceptions, and no ISNULL
        // node is built.
        String columnNameExpressionString = LogicalField.nameToExpression(columnName);
        CompiledExpression columnNameExpression = fedExprCompiler.compileExpression(columnNameExpressionString, context);
        return createComposedExpr("ISNULL", columnNameExpression);
    }
}
