/*
 * A leaf node naming a field. copy makes a new node with the same identifier, field dependencies,
 * type provider and collation.
 */
package com.vallalor.expressions.lang.expressions.compiledExpressions;

import com.vallalor.expressions.aqlFormat.IdentifierType;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;

import java.util.List;

public class CompiledIdentifierExpression extends IdentifierType {
  public CompiledIdentifierExpression() {
    super();
  }

  @Override
  public CompiledExpression copy() {
    CompiledIdentifierExpression retVal = new CompiledIdentifierExpression();
    retVal.setIdentifier(this.getIdentifier());
    // The dependencies are added into the new node's own collection, not shared with it.
    retVal.getFieldDependencies().addAll(this.getFieldDependencies());
    retVal.setTypeProvider(this.getTypeProvider());
    retVal.setCollation(this.getCollation());
    return retVal;
  }
}
