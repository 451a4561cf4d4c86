/*
 * A fixed level-of-detail node holding one function call and its group-by expressions. getChildren
 * flattens these into a new list, and copy builds a node that shares those same parts.
 */
package com.vallalor.expressions.lang.expressions.compiledExpressions;

import com.vallalor.expressions.aqlFormat.FixedType;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;
import java.util.ArrayList;
import java.util.List;

public class CompiledFixedExpression extends FixedType {
  public CompiledFixedExpression() {
    super();
  }

  /**
   * The function call first, then the group-by or partition-by expressions.
   */
  public List<CompiledExpression> getChildren() {
    // A fresh list is built on each call, so adding to it changes nothing in the node.
    List<CompiledExpression> children = new ArrayList<>();
    if (funcallExp != null) {
      children.add(funcallExp);
    }
    children.addAll(getFixedGroupBys().getLogicalExp());
    return children;
  }

  @Override
  public CompiledExpression copy() {
    CompiledFixedExpression retVal = new CompiledFixedExpression();
    // The call and the group-by container are shared with the copy, not duplicated; only the field
    // dependencies go into the new node's own collection.
    retVal.setFuncallExp(this.getFuncallExp());
    retVal.setFixedGroupBys(this.getFixedGroupBys());
    retVal.getFieldDependencies().addAll(this.getFieldDependencies());
    retVal.setTypeProvider(this.getTypeProvider());
    retVal.setCollation(this.getCollation());
    return retVal;
  }
}
