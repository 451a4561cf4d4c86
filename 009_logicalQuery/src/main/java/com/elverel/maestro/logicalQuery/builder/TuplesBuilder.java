/*
 * Assembles a tabular result from its column description, its row list, an input operator and an
 * alias, and builds a Tuples node. The first three parts can arrive through addChild, which routes
 * them by type and throws for anything else. The alias can only be given through setAlias. build
 * hashes the class with all four values and passes unset ones as null.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.instance.Columns;
import com.elverel.maestro.logicalQuery.instance.TupleList;
import com.elverel.maestro.logicalQuery.instance.Tuples;

import java.util.Objects;

/**
 * Tuples represents a tabular result set.
 */
public class TuplesBuilder extends Builder
{
	private Columns m_columns;
	private TupleList m_tuples;
	private LogicalOperator m_logicalOp;
	private String m_alias;

	public TuplesBuilder()
	{
	}

	public TuplesBuilder setColumns(Columns value)
	{
		this.m_columns = value;
		return this;
	}

	public TuplesBuilder setTuples(TupleList value)
	{
		this.m_tuples = value;
		return this;
	}

	public TuplesBuilder setLogicalOp(LogicalOperator value)
	{
		this.m_logicalOp = value;
		return this;
	}

	public TuplesBuilder setAlias(String value)
	{
		this.m_alias = value;
		return this;
	}

	@Override
	public void addChild(Element child)
	{
		// The order of the tests decides the slot for an element that matches several types:
		// Columns first, then TupleList, then LogicalOperator.
		if (child instanceof Columns)
		{
			setColumns((Columns)child);
		}
		else if (child instanceof TupleList)
		{
			setTuples((TupleList)child);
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
	public Tuples build()
	{
		// Changing only the alias changes the hash, since it is hashed together with the
		// structural parts.
		int hash = Objects.hash(Tuples.class, m_columns, m_tuples, m_logicalOp, m_alias);
		return new Tuples(hash, m_columns, m_tuples, m_logicalOp, m_alias);
	}
}
