/*
 * Holds a literal's text value and data type encoding and builds a LiteralExpression hashed over
 * both plus the class. The fields can be filled through chained setters, the two-argument
 * constructor, or the string overload of setDatatype, which converts with
 * DataTypeEncodingsEnum.fromValue.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.elverel.maestro.logicalQuery.instance.LiteralExpression;

import java.util.Objects;

/**
  * A builder for LiteralExpression.
  * Attributes:String value DataTypeEncodingsEnum datatype
  *
  */
public class LiteralExpressionBuilder extends Builder {

  private String m_value;
  private DataTypeEncodingsEnum m_datatype;

  public LiteralExpressionBuilder() {
  }

  /**
   * Builds an INTEGER literal from its text in one call. The text is stored as given, not parsed,
   * so "42" and "042" give literals with different values and hashes.
   */
  public static LogicalExpression createIntegerLiteral(String value) {
    LiteralExpressionBuilder bldr = new LiteralExpressionBuilder();
    bldr.setValue(value);
    bldr.setDatatype(DataTypeEncodingsEnum.INTEGER);
    return bldr.build();
  }
  public LiteralExpressionBuilder setValue(String value) {
    this.m_value = value;
    return this;
  }

  public LiteralExpressionBuilder setDatatype(DataTypeEncodingsEnum datatype) {
    this.m_datatype = datatype;
    return this;
  }
  public LiteralExpressionBuilder setDatatype(String datatype) {
    return setDatatype(DataTypeEncodingsEnum.fromValue(datatype));
  }

  /**
   * Sets both fields at once, so build can follow directly without setter calls.
   */
  public LiteralExpressionBuilder(DataTypeEncodingsEnum datatype, String value) {
    m_datatype = datatype;
    m_value = value;
  }


  @Override
  public LiteralExpression build() {
    int hashCode = Objects.hash(LiteralExpression.class, m_value, m_datatype);
    LiteralExpression exp = new LiteralExpression(hashCode, m_value, m_datatype);

    return exp;
  }
}
