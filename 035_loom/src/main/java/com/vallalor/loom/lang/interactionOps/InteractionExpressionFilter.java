/*
 * Filter given as raw expression text, compiled against the entity's fields and narrowed toward a
 * boolean type.
 */
package com.vallalor.loom.lang.interactionOps;

import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingReturnType;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.expressions.ExpressionContext;

/**
 * An expression filter, separate from a calculated field.
 *
 */
public class InteractionExpressionFilter extends  InteractionFilter {
  public final String expression;

  /**
   * The text is kept as given; addFilter stores it next to the compiled form.
   */
  public InteractionExpressionFilter(String expression) {
    this.expression = expression;
  }

  @Override
  CompiledExpression calcExpression(ExpressionCompiler fedExprCompiler,
      ExpressionContext context)
      throws ExpressionError, ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType {
    CompiledExpression compiledColumnExpression = fedExprCompiler
        .compileExpression(expression, context);
    // refine is called again and again with the boolean restriction, and the loop body is empty.
    // The loop stops only when refine returns false, so the expression is narrowed as far as that
    // restriction allows.
    TypeRestrictions booleanRestrictionType =
        TypeRestrictions.BOOLEAN;

    // Refine the expression to a boolean type
    while (compiledColumnExpression.refine(booleanRestrictionType));
    return compiledColumnExpression;
  }
}
