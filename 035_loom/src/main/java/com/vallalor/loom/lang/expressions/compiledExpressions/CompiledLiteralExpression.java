package com.vallalor.loom.lang.expressions.compiledExpressions;

import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.loom.aqlFormat.LiteralExpType;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.ResolvedTypeProvider;

import java.util.HashSet;

public class CompiledLiteralExpression extends LiteralExpType {
  public CompiledLiteralExpression() {
    super();
  }

  public CompiledLiteralExpression(ExpressionTypeProvider typeProvider, DataTypeEncodingsEnum datatype, String value) {
    super(new HashSet<>(), new HashSet<>(), typeProvider, null, value, datatype, null, null, null);
  }

  @Override
  public CompiledExpression copy() {
    CompiledLiteralExpression retVal = new CompiledLiteralExpression(getTypeProvider(), getDatatype(), getRawValue());
    retVal.setCollation(this.getCollation());
    return retVal;
  }

  @Override
  public CompiledExpression deepCopyWithResolvedTypes() {
    CompiledLiteralExpression retVal =
        new CompiledLiteralExpression(ResolvedTypeProvider.create(getTypeProvider()), getDatatype(), getRawValue());
    retVal.setCollation(this.getCollation());
    return retVal;
  }
}
