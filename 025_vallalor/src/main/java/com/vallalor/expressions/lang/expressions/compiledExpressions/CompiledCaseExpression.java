/*
 * A case expression node that keeps its branch expressions as an ordered child list and carries
 * the union of their field dependencies. Children are added one at a time or as an array, and copy
 * rebuilds the node from the same child objects.
 */
package com.vallalor.expressions.lang.expressions.compiledExpressions;

import com.vallalor.expressions.aqlFormat.CaseExpType;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;

import java.util.List;

public class CompiledCaseExpression extends CaseExpType {
  public CompiledCaseExpression() {
    super();
  }

  /**
   * Merges the child's field dependencies into this expression before appending it.
   */
  public void addChildExpression(CompiledExpression compiledLogicalExpression) {
    this.getFieldDependencies().addAll(compiledLogicalExpression.getFieldDependencies());
    getLogicalExp().add(compiledLogicalExpression);
  }

  /**
   * Array order becomes child order.
   */
  public void addChildExpressions(CompiledExpression[] compiledLogicalExpression) {
    for (CompiledExpression le : compiledLogicalExpression) {
      addChildExpression(le);
    }
  }

  public List<CompiledExpression> getChildren() {
    return getLogicalExp();
  }

  @Override
  public CompiledExpression copy() {
    CompiledCaseExpression retVal = new CompiledCaseExpression();
    // Children go through addChildExpression, so the copy's field dependencies are rebuilt from
    // the children rather than copied from this node; the child objects themselves are shared.
    for (CompiledExpression child : this.getChildren()) {
      retVal.addChildExpression(child);
    }
    retVal.setTypeProvider(this.getTypeProvider());
    retVal.setCollation(this.getCollation());
    return retVal;
  }
}
