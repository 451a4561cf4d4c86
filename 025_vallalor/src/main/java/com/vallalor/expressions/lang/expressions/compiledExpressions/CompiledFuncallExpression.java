/*
 * A function call node that keeps its arguments as an ordered child list with their merged field
 * dependencies. It works out its collation from those arguments and reports a shape that falls
 * back to the function's type provider when none is set. evaluateCollation reads the children, so
 * it must run after they have been added.
 */
package com.vallalor.expressions.lang.expressions.compiledExpressions;

import com.vallalor.expressions.aqlFormat.FuncallType;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;
import com.vallalor.expressions.lang.expressions.types.FunctionTypeProvider;
import com.vallalor.loom.aqlFormat.ShapeTypeEnum;
import com.vallalor.loom.common.CollationUtils;

import java.util.List;

public class CompiledFuncallExpression extends FuncallType {
  public CompiledFuncallExpression() {
    super();
  }

  /**
   * Merges the child's field dependencies into this expression before appending it.
   */
  public void addChildExpression(CompiledExpression compiledLogicalExpression) {
    this.getFieldDependencies().addAll(compiledLogicalExpression.getFieldDependencies());
    getLogicalExp().add(compiledLogicalExpression);
  }

  public void addChildExpressions(CompiledExpression[] compiledLogicalExpression) {
    for (CompiledExpression le : compiledLogicalExpression) {
      addChildExpression(le);
    }
  }

  public List<CompiledExpression> getChildren() {
    return getLogicalExp();
  }

  /**
   * Sets the collation: for $SYS_RECOLLATE$ it is taken from the second child, otherwise it is
   * resolved from the collations of all children.
   */
  public void evaluateCollation() {
    // The collation-cast function takes its target collation from its second argument, so that
    // argument must exist and must be a literal, or the index or the cast throws.
    if (this.function != null && this.function.equals(com.vallalor.expressions.lang.CollationUtils.collationFunctionName)) {
      CompiledLiteralExpression collationCastValue = (CompiledLiteralExpression) getChildren().get(1);
      this.setCollation(collationCastValue.getValue());
      return;
    }
    // Folds from UNKNOWN_COLLATION over every child in order; with no children the node is left at
    // UNKNOWN_COLLATION.
    String resolvedCollation = CollationUtils.UNKNOWN_COLLATION;
    for (CompiledExpression le : getLogicalExp()) {
      resolvedCollation = CollationUtils.resolveCollation(resolvedCollation, le.getCollation());
    }
    this.setCollation(resolvedCollation);
  }

  @Override
  public ShapeTypeEnum getShape() {
    ShapeTypeEnum shape = super.getShape();
    // An explicitly set shape wins. Only a missing shape is asked of a FunctionTypeProvider, and
    // any other provider leaves it null.
    if (shape == null && getTypeProvider() instanceof FunctionTypeProvider) {
      shape = ShapeTypeEnum.fromValue(((FunctionTypeProvider) getTypeProvider()).getShape());
    }
    return shape;
  }

  @Override
  public CompiledExpression copy() {
    CompiledFuncallExpression retVal = new CompiledFuncallExpression();
    retVal.setFunction(this.getFunction());
    // The shape read here may have come from the provider, so the copy stores it as an explicit
    // shape.
    retVal.setShape(this.getShape());
    // getChildren returns the copy's own child list, so this fills it directly without
    // addChildExpression; the field dependencies are then copied as a whole on the next line.
    retVal.getChildren().addAll(this.getChildren());
    retVal.getFieldDependencies().addAll(this.getFieldDependencies());
    retVal.setTypeProvider(this.getTypeProvider());
    retVal.setCollation(this.getCollation());
    return retVal;
  }
}
