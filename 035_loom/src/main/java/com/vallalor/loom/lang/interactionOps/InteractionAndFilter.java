/*
 * Filter that joins a list of sub-filters with the && operator.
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

/**
 * A filter that combines its filters with a logical AND.
 *
 */
public class InteractionAndFilter extends  InteractionFilter {
  public final ImmutableList<InteractionFilter> filter;

  public InteractionAndFilter(
      ImmutableList<InteractionFilter> filter) {
    this.filter = filter;
  }

  /**
   * Compiles every sub-filter in the same context through compileExpressions, then passes the
   * results and "&&" to createComposedExpr; both helpers belong to InteractionFilter. If any
   * sub-filter fails to compile, the whole call fails with that exception.
   */
  @Override
  CompiledExpression calcExpression(ExpressionCompiler fedExprCompiler,
      ExpressionContext context)
      throws ExpressionError, ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType {
    return createComposedExpr("&&", compileExpressions(filter, fedExprCompiler, context));
  }
}
