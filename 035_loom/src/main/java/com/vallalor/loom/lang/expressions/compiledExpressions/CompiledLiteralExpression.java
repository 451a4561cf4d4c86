/*
 * Compiled literal expression: a LiteralExpType holding a raw value with its datatype and optional
 * precision, scale, charset and collation. Both copy methods build a new instance from fresh empty
 * dependency and output sets. They carry over the value, datatype, precision, scale and charset,
 * and set collation afterwards. They differ only in that deepCopyWithResolvedTypes wraps the type
 * provider with ResolvedTypeProvider.create.
 */
package com.vallalor.loom.lang.expressions.compiledExpressions;

import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.aqlFormat.LiteralExpType;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.ResolvedTypeProvider;

import java.util.HashSet;
import java.util.Set;

public class CompiledLiteralExpression extends LiteralExpType {
  public CompiledLiteralExpression() {
    super();
  }

  /**
   * Shorthand for a plain literal: empty dependency and output sets, and null collation,
   * precision, scale and charset.
   */
  public CompiledLiteralExpression(ExpressionTypeProvider typeProvider, DataTypeEncodingsEnum datatype, String value) {
    super(new HashSet<>(), new HashSet<>(), typeProvider, null, value, datatype, null, null, null);
  }

  @JsonCreator
  public CompiledLiteralExpression(
      @JsonProperty("fieldDependencies") Set<String> fieldDependencies,
      @JsonProperty("fieldOutputs") Set<String> fieldOutputs,
      @JsonProperty("typeProvider") ExpressionTypeProvider typeProvider,
      @JsonProperty("collation") String collation,
      @JsonProperty("value") String value,
      @JsonProperty("datatype") DataTypeEncodingsEnum datatype,
      @JsonProperty("precision") Integer precision,
      @JsonProperty("scale") Integer scale,
      @JsonProperty("charset") Integer charset) {
    super(fieldDependencies, fieldOutputs, typeProvider, collation, value, datatype, precision, scale, charset);
  }

  @Override
  public CompiledExpression copy() {
    // Fresh sets mean the copy starts with no field dependencies or outputs, whatever the original
    // held.
    CompiledLiteralExpression retVal = new CompiledLiteralExpression(new HashSet<>(), new HashSet<>(),
        getTypeProvider(), null, getRawValue(), getDatatype(), getPrecision(), getScale(), getCharset());
    retVal.setCollation(this.getCollation());
    return retVal;
  }

  @Override
  public CompiledExpression deepCopyWithResolvedTypes() {
    // Same construction as copy(), so collation again comes in only through the setter below.
    CompiledLiteralExpression retVal =
        new CompiledLiteralExpression(new HashSet<>(), new HashSet<>(), ResolvedTypeProvider.create(getTypeProvider()),
            null, getRawValue(), getDatatype(), getPrecision(), getScale(), getCharset());
    retVal.setCollation(this.getCollation());
    return retVal;
  }
}
