/*
 * Combines a Top limit, an ordering and the input operator into a TopN node. addChild dispatches
 * on runtime type into these three slots, each later element replacing an earlier one of the same
 * type, and rejects other types with a RuntimeException. build then hashes the class with all
 * three values, any of which may still be null.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.instance.OrderBys;
import com.elverel.maestro.logicalQuery.instance.Top;
import com.elverel.maestro.logicalQuery.instance.TopN;

import java.util.Objects;

/**
 * TopN is a logical operator express the maximum number of rows to return.
 */
public class TopNBuilder extends Builder
{
	private Top m_top;
	private OrderBys m_orderbys;
	private LogicalOperator m_logicalOp;

	public TopNBuilder()
	{
	}

	public TopNBuilder setTop(Top value)
	{
		this.m_top = value;
		return this;
	}

	public TopNBuilder setOrderbys(OrderBys value)
	{
		this.m_orderbys = value;
		return this;
	}

	public TopNBuilder setLogicalOp(LogicalOperator value)
	{
		this.m_logicalOp = value;
		return this;
	}

	@Override
	public void addChild(Element child)
	{
		// Top and OrderBys are tested before LogicalOperator, so an element matching more than one
		// type goes to the earlier slot.
		if (child instanceof Top)
		{
			setTop((Top)child);
		}
		else if (child instanceof OrderBys)
		{
			setOrderbys((OrderBys)child);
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
	public TopN build()
	{
		int hash = Objects.hash(TopN.class, m_top, m_orderbys, m_logicalOp);
		return new TopN(hash, m_top, m_orderbys, m_logicalOp);
	}
}
