package com.vallalor.loom.lang.expressions.compiledExpressions;

import com.vallalor.loom.lang.api.CompiledExpression;

import java.util.Collection;
import java.util.List;

/**
 * A compiled expression made of child expressions (function arguments, case branches, group-bys)
 * that passes can walk and replace in order.
 */
public interface ExpressionWithChildren {
  List<CompiledExpression> getChildren();

  /** Replaces the children; newChildren must be in getChildren() order. */
  void replaceChildren(Collection<CompiledExpression> newChildren);
}
