/*
 * Collects the parts of a windowed function call (the function call, its partition list, its
 * ordering and its frame) and hands them to a new OverExpression in build. Parts arrive either
 * through the fluent setters or through addChild, which routes each element to its slot by runtime
 * type. Each slot holds one value, so a second element of the same type replaces the first. Any
 * slot left unset is passed to OverExpression as null.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.instance.Frame;
import com.elverel.maestro.logicalQuery.instance.FunCallExpression;
import com.elverel.maestro.logicalQuery.instance.OrderBys;
import com.elverel.maestro.logicalQuery.instance.OverExpression;
import com.elverel.maestro.logicalQuery.instance.PartitionBys;

import java.util.Objects;

/**
 * OverExpression is container class for over expression
 */
public class OverExpressionBuilder extends Builder
{
	private FunCallExpression m_funCallExp;
	private OrderBys m_orderBys;
	private PartitionBys m_partitionBys;
	private Frame m_frame;

	public OverExpressionBuilder()
	{
	}

	public OverExpressionBuilder setFunCallExp(FunCallExpression value)
	{
		this.m_funCallExp = value;
		return this;
	}

	public OverExpressionBuilder setOrderBys(OrderBys value)
	{
		this.m_orderBys = value;
		return this;
	}

	public OverExpressionBuilder setPartitionBys(PartitionBys value)
	{
		this.m_partitionBys = value;
		return this;
	}

	public OverExpressionBuilder setFrame(Frame value)
	{
		this.m_frame = value;
		return this;
	}

	@Override
	public void addChild(Element child)
	{
		if (child instanceof FunCallExpression)
		{
			setFunCallExp((FunCallExpression)child);
		}
		else if (child instanceof OrderBys)
		{
			setOrderBys((OrderBys)child);
		}
		else if (child instanceof PartitionBys)
		{
			setPartitionBys((PartitionBys)child);
		}
		else if (child instanceof Frame)
		{
			setFrame((Frame)child);
		}
		else
		{
			// Reached for any element outside the four accepted types, and the message names that
			// element's class.
			throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
		}
	}

	@Override
	public OverExpression build()
	{
		// The class object is hashed alongside the fields so that nodes of different kinds with
		// equal fields are unlikely to share a hash; each null field contributes 0.
		int hash = Objects.hash(OverExpression.class, m_funCallExp, m_orderBys, m_partitionBys, m_frame);
		return new OverExpression(hash, m_funCallExp, m_orderBys, m_partitionBys, m_frame);
	}
}
