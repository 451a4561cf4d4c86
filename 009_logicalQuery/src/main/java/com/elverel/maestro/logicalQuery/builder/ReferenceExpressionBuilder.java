/*
 * Builds a ReferenceExpression whose reference is an ordinal stored as its decimal text; it does
 * not extend Builder, so it has no addChild or reverseLists.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.ReferenceExpression;

import java.util.Objects;

/**
 * ReferenceExpression is container class for reference expression
 */
public class ReferenceExpressionBuilder 
{
	private String m_reference;

	public ReferenceExpressionBuilder()
	{
	}

	public ReferenceExpressionBuilder setReference(int ordinal)
	{
		// For example, ordinal 7 is stored as "7"; if this is never called, the reference stays
		// null.
		m_reference = String.valueOf(ordinal);
		return this;
	}

	public ReferenceExpression build()
	{
		int hash = Objects.hash(ReferenceExpression.class, m_reference);
		return new ReferenceExpression(hash, m_reference);
	}
}
