/*
 * Declares a visitor over compiled expression nodes: one visit overload per node type, each
 * returning a result of type T and receiving a caller-supplied Context. dispatchVisit is the entry
 * point that takes a node typed only as Expression and routes it to the matching overload.
 */
package com.vallalor.expressions.lang.expressions.visitor;

import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledCaseExpression;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledFixedExpression;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledFuncallExpression;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledIdentifierExpression;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledLiteralExpression;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledLookupExpression;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledOverExpression;
import com.vallalor.expressions.lang.expressions.compiledExpressions.Expression;

public interface ExpressionVisitor<T, Context> {
  /**
   * Callers holding a node of unknown concrete type go through here rather than picking a visit
   * overload themselves.
   */
  T dispatchVisit(Expression node, Context context);

  T visit(CompiledCaseExpression compiledCaseExpression, Context context);

  T visit(CompiledFixedExpression compiledFixedExpression, Context context);

  T visit(CompiledFuncallExpression compiledFuncallExpression, Context context);

  T visit(CompiledIdentifierExpression compiledIdentifierExpression, Context context);

  T visit(CompiledLiteralExpression compiledLiteralExpression, Context context);

  T visit(CompiledOverExpression compiledOverExpression, Context context);

  T visit(CompiledLookupExpression compiledLookupExpression, Context context);
}
