/*
 * Builds compiled literal expressions of integer type from their text form.
 */
package com.vallalor.loom.lang.backend;

import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledLiteralExpression;
import com.vallalor.loom.lang.expressions.types.LiteralTypeProvider;

class IntegerLiteralUtils {

  static CompiledExpression createIntegerLiteral(String value) {
    ExpressionTypeProvider etp = new LiteralTypeProvider(TypeRestrictions.INT);
    // The value is kept as the given string, and nothing here checks that it holds digits.
    return new CompiledLiteralExpression(etp, DataTypeEncodingsEnum.INTEGER, value);
  }

}
