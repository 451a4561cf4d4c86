/*
 * Supplies a do-nothing visitor in which each visit overload returns null, so subclasses override
 * just the node types they care about. dispatchVisit uses jOOR reflection to call the visit
 * overload matching the node's runtime class, including overrides in subclasses. A node with no
 * matching overload is logged at debug level and yields null. Other reflection failures are
 * unwrapped and rethrown as VisitorException through the VisitorCommon handlers.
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

import java.lang.reflect.InvocationTargetException;

import org.joor.Reflect;
import org.joor.ReflectException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpressionVisitorBase<T, Context> extends VisitorCommon
    implements ExpressionVisitor<T, Context> {
  /**
   * Instance field named after the base class, so subclasses log under this class's name.
   */
  private final Logger LOGGER = LoggerFactory.getLogger(ExpressionVisitorBase.class);

  @Override
  public T visit(CompiledCaseExpression compiledCaseExpression, Context context) {
    return null;
  }

  @Override
  public T visit(CompiledFixedExpression compiledFixedExpression, Context context) {
    return null;
  }

  @Override
  public T visit(CompiledFuncallExpression compiledFuncallExpression, Context context) {
    return null;
  }

  @Override
  public T visit(CompiledIdentifierExpression compiledIdentifierExpression, Context context) {
    return null;
  }

  @Override
  public T visit(CompiledLiteralExpression compiledLiteralExpression, Context context) {
    return null;
  }

  @Override
  public T visit(CompiledOverExpression compiledOverExpression, Context context) {
    return null;
  }

  @Override
  public T visit(CompiledLookupExpression compiledLookupExpression, Context context) {
    return null;
  }

  // Reflective dispatch picks the visit overload matching the node's runtime type.
  @Override
  public T dispatchVisit(Expression node, Context context) {
    try {
      // Context goes along as the second argument, so only two-argument visit methods can match
      // here.
      return (T) Reflect.on(this).call("visit", node, context).get();
    } catch (ReflectException ex) {
      try {
        // Rethrows the cause jOOR attached, or the ReflectException itself when it has none, so
        // the catch clauses below can sort it by type.
        unwrapCause(ex);
      } catch (NoSuchMethodException cause) {
        visitUnknownObject(node);
      } catch (IllegalAccessException cause) {
        handleAccessError(node, ex, cause);
      } catch (InvocationTargetException cause) {
        handleInvocationError(node, ex, cause);
      } catch (Throwable cause) {
        handleUnknownError(node, ex, cause);
      }

      return null;
    }
  }

  /**
   * Protected so subclasses can treat unmatched node types differently, for example by throwing
   * instead of logging.
   */
  protected void visitUnknownObject(Expression obj) {
    LOGGER.debug("Ignoring compiled expression of type {}", obj.getClass().getSimpleName());
  }
}
