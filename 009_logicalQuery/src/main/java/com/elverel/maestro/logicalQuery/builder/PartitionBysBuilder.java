/*
 * Accumulates the partitioning expressions for an over clause and builds a PartitionBys node from
 * them. Expressions are appended one at a time through addChild or addLogicalExp, or supplied all
 * at once by setLogicalExp. reverseLists can then flip their order before build computes the hash
 * from the list as it stands.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.instance.PartitionBys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * PartitionBys is a type to contain a list of logical expressions used
 * with the OverExpression containers.
 */
public class PartitionBysBuilder extends Builder
{
	private List<LogicalExpression> m_logicalExp;

	public PartitionBysBuilder()
	{
	}

	public PartitionBysBuilder setLogicalExp(List<LogicalExpression> value)
	{
		this.m_logicalExp = value;
		return this;
	}

	public PartitionBysBuilder addLogicalExp(LogicalExpression logicalExp)
	{
		// Creates the list on first use; after setLogicalExp, new expressions are appended to the
		// list object the caller passed in.
		if (m_logicalExp == null)
		{
			m_logicalExp = new ArrayList<LogicalExpression>();
		}
		this.m_logicalExp.add(logicalExp);
		return this;
	}

	@Override
	public void reverseLists()
	{
		if (m_logicalExp != null)
		{
			// Reverses in place, so expressions added as a, b, c become c, b, a.
			Collections.reverse(m_logicalExp);
		}
	}

	@Override
	public void addChild(Element child)
	{
		if (child instanceof LogicalExpression)
		{
			addLogicalExp((LogicalExpression)child);
		}
		else
		{
			throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
		}
	}

	@Override
	public PartitionBys build()
	{
		// The hash depends on element order, so it differs before and after reverseLists for most
		// lists; a null list contributes 0.
		int hash = Objects.hash(PartitionBys.class, m_logicalExp);
		return new PartitionBys(hash, m_logicalExp);
	}
}
