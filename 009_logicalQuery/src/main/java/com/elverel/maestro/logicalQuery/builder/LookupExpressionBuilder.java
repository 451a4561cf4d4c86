/*
 * Gathers the parts of a lookup, namely an operator, indices, schema, output value and default
 * value, plus a domain, and builds a LookupExpression from them. Each part is single-valued:
 * addChild stores a child by its type, and a later child of the same type replaces the earlier
 * one. The domain is not a child; it comes through setDomain, whose string overload converts with
 * ExpDomainInstanceEnum.fromValue. build hashes all six fields with the class.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.instance.DefaultValue;
import com.elverel.maestro.logicalQuery.instance.ExpDomainInstanceEnum;
import com.elverel.maestro.logicalQuery.instance.Indices;
import com.elverel.maestro.logicalQuery.instance.LookupExpression;
import com.elverel.maestro.logicalQuery.instance.OutputValue;
import com.elverel.maestro.logicalQuery.instance.Schema;

import java.util.Objects;

/**
  * A builder for LookupExpression.
  * Attributes:ExpDomainInstanceEnum domain
  *
  * Elements:
  * LogicalOperator logicalOp
  * Indices indices list of index expressions
  * Schema schema
  * OutputValue outputValue output value for the lookup
  * DefaultValue defaultValue default value for the lookup
  */
public class LookupExpressionBuilder extends Builder {

  private LogicalOperator m_logicalOp;
  private Indices m_indices;
  private Schema m_schema;
  private OutputValue m_outputValue;
  private DefaultValue m_defaultValue;
  private ExpDomainInstanceEnum m_domain;

  public LookupExpressionBuilder() {
  }

  public LookupExpressionBuilder setLogicalOp(LogicalOperator logicalOp) {
    this.m_logicalOp = logicalOp;
    return this;
  }

  public LookupExpressionBuilder setIndices(Indices indices) {
    this.m_indices = indices;
    return this;
  }

  public LookupExpressionBuilder setSchema(Schema schema) {
    this.m_schema = schema;
    return this;
  }

  public LookupExpressionBuilder setOutputValue(OutputValue outputValue) {
    this.m_outputValue = outputValue;
    return this;
  }

  public LookupExpressionBuilder setDefaultValue(DefaultValue defaultValue) {
    this.m_defaultValue = defaultValue;
    return this;
  }

  public LookupExpressionBuilder setDomain(ExpDomainInstanceEnum domain) {
    this.m_domain = domain;
    return this;
  }
  public LookupExpressionBuilder setDomain(String domain) {
    return setDomain(ExpDomainInstanceEnum.fromValue(domain));
  }

  @Override
  public void addChild(Element child) {
    // A child matching none of the five types is dropped without an exception, unlike in the other
    // builders here, so the matching field stays as it was.
    if (child instanceof LogicalOperator) {
      setLogicalOp((LogicalOperator)child);
    } else if (child instanceof Indices) {
      setIndices((Indices)child);
    } else if (child instanceof Schema) {
      setSchema((Schema)child);
    } else if (child instanceof OutputValue) {
      setOutputValue((OutputValue)child);
    } else if (child instanceof DefaultValue) {
      setDefaultValue((DefaultValue)child);
    }
  }

  @Override
  public LookupExpression build() {
    // Unset parts enter the hash as null, so a lookup without, say, a default value still hashes
    // and builds.
    int hashCode = Objects.hash(LookupExpression.class, m_logicalOp, m_indices, m_schema, m_outputValue, m_defaultValue, m_domain);
    LookupExpression exp = new LookupExpression(hashCode, m_logicalOp, m_indices, m_schema, m_outputValue, m_defaultValue, m_domain);

    return exp;
  }
}
