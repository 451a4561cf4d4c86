/*
 * A constant node carrying its data type encoding and its value as text. It can be built empty or
 * from a type provider, data type and value, and copy uses the second form.
 */
package com.vallalor.expressions.lang.expressions.compiledExpressions;

import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.expressions.aqlFormat.LiteralExpType;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;
import com.vallalor.expressions.lang.expressions.api.ExpressionTypeProvider;

public class CompiledLiteralExpression extends LiteralExpType {
  public CompiledLiteralExpression() {
    super();
  }

  public CompiledLiteralExpression(ExpressionTypeProvider typeProvider, DataTypeEncodingsEnum datatype, String value) {
    super(typeProvider, datatype, value);
  }

  @Override
  public CompiledExpression copy() {
    // Collation is not a constructor argument, so it has to be set after construction.
    CompiledLiteralExpression retVal = new CompiledLiteralExpression(getTypeProvider(), getDatatype(), getValue());
    retVal.setCollation(this.getCollation());
    return retVal;
  }
}
