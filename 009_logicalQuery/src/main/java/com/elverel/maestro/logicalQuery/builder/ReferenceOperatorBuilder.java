package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.ReferenceOperator;

import java.util.Objects;

/**
 * ReferenceOperator is a logical operator within the query tree which describes
 * a node that only appears during the internal processing of a query.  It is
 * used as the reference to the result of some query operation.
 */
public class ReferenceOperatorBuilder  extends Builder
{
	private String m_reference;

	public ReferenceOperatorBuilder()
	{
	}

	public ReferenceOperatorBuilder setReference(int ordinal)
	{
		// Stored as decimal text, e.g. 12 becomes "12"; without a call the reference stays null.
		m_reference = String.valueOf(ordinal);
		return this;
	}

	@Override
	public ReferenceOperator build()
	{
		// The class literal keeps this hash apart from a ReferenceExpression with the same text.
		int hash = Objects.hash(ReferenceOperator.class, m_reference);
		return new ReferenceOperator(hash, m_reference);
	}
}
