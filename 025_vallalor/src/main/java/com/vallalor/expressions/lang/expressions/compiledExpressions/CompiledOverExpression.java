/*
 * A window-function node holding a function call, partition-by and order-by expressions, and a
 * frame. getChildren lists only the call and the partition-bys, while copy carries all four parts.
 */
package com.vallalor.expressions.lang.expressions.compiledExpressions;

import com.vallalor.expressions.aqlFormat.OverExpType;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;
import java.util.ArrayList;
import java.util.List;

public class CompiledOverExpression extends OverExpType {
  public CompiledOverExpression() {
    super();
  }

  /**
   * The function call first, then the group-by or partition-by expressions.
   */
  public List<CompiledExpression> getChildren() {
    // Order-bys and the frame are left out of this list, so a walk over getChildren never reaches
    // them.
    List<CompiledExpression> children = new ArrayList<>();
    if (funcallExp != null) {
      children.add(funcallExp);
    }
    children.addAll(getPartitionbys().getLogicalExp());
    return children;
  }

  @Override
  public CompiledExpression copy() {
    CompiledOverExpression retVal = new CompiledOverExpression();
    // All four parts are shared with the copy; only the field dependencies go into a new
    // collection.
    retVal.setFuncallExp(this.getFuncallExp());
    retVal.setOrderbys(this.getOrderbys());
    retVal.setPartitionbys(this.getPartitionbys());
    retVal.setFrame(this.getFrame());
    retVal.getFieldDependencies().addAll(this.getFieldDependencies());
    retVal.setTypeProvider(this.getTypeProvider());
    retVal.setCollation(this.getCollation());
    return retVal;
  }
}
