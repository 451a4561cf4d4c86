/*
 * Holds one identifier string and builds an IdentifierExpression whose precomputed hash combines
 * the IdentifierExpression class with that string; a null identifier still hashes, counting as
 * zero within Objects.hash.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.IdentifierExpression;

import java.util.Objects;

/**
  * A builder for IdentifierExpression.
  * Attributes:String identifier
  *
  */
public class IdentifierExpressionBuilder extends Builder {

  private String m_identifier;

  public IdentifierExpressionBuilder() {
  }

  public IdentifierExpressionBuilder setIdentifier(String identifier) {
    this.m_identifier = identifier;
    return this;
  }



  @Override
  public IdentifierExpression build() {
    int hashCode = Objects.hash(IdentifierExpression.class, m_identifier);
    IdentifierExpression exp = new IdentifierExpression(hashCode, m_identifier);

    return exp;
  }
}
