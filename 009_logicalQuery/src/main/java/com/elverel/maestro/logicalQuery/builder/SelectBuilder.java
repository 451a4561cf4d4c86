/*
 * Pairs a filtering Predicate with the operator it filters and builds a Select node. Children come
 * through the two setters or through addChild, which dispatches on type and replaces any earlier
 * value in the same slot. An element of any other type ends in a RuntimeException naming its
 * class.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.instance.Predicate;
import com.elverel.maestro.logicalQuery.instance.Select;

import java.util.Objects;

/**
 * Select is a logical operator used to filter the items returned from a query.
 */
public class SelectBuilder extends Builder
{
	private Predicate m_predicate;
	private LogicalOperator m_logicalOp;

	public SelectBuilder()
	{
	}

	public SelectBuilder setPredicate(Predicate value)
	{
		this.m_predicate = value;
		return this;
	}

	public SelectBuilder setLogicalOp(LogicalOperator value)
	{
		this.m_logicalOp = value;
		return this;
	}

	@Override
	public void addChild(Element child)
	{
		// Predicate is tested first, so an element that is also a LogicalOperator fills the
		// predicate slot.
		if (child instanceof Predicate)
		{
			setPredicate((Predicate)child);
		}
		else if (child instanceof LogicalOperator)
		{
			setLogicalOp((LogicalOperator)child);
		}
		else
		{
			throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
		}
	}

	@Override
	public Select build()
	{
		int hash = Objects.hash(Select.class, m_predicate, m_logicalOp);
		return new Select(hash, m_predicate, m_logicalOp);
	}
}
