/*
 * A lookup node whose copy carries over its domain, type provider and collation.
 */
package com.vallalor.expressions.lang.expressions.compiledExpressions;

import com.vallalor.expressions.aqlFormat.LookupExpType;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;

import java.util.List;

public class CompiledLookupExpression extends LookupExpType {
  public CompiledLookupExpression() {
    super();
  }

  @Override
  public CompiledExpression copy() {
    CompiledLookupExpression retVal = new CompiledLookupExpression();
    // The domain object is shared with the copy.
    retVal.setDomain(this.getDomain());
    retVal.setTypeProvider(this.getTypeProvider());
    retVal.setCollation(this.getCollation());
    return retVal;
  }
}
