/*
 * Gathers a projection's select-list bindings and its input operator, then builds a Project node
 * from the pair. addChild sorts incoming elements by type into those two slots, replacing any
 * earlier value, and throws for anything else. build hashes the class together with both slots.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.instance.ListOfBindings;
import com.elverel.maestro.logicalQuery.instance.Project;

import java.util.Objects;

/**
 * Project is a logical operator for expressing the select items for a query block.
 */
public class ProjectBuilder extends Builder
{
	private ListOfBindings m_expressions;
	private LogicalOperator m_logicalOp;

	public ProjectBuilder()
	{
	}

	public ProjectBuilder setExpressions(ListOfBindings value)
	{
		this.m_expressions = value;
		return this;
	}

	public ProjectBuilder setLogicalOp(LogicalOperator value)
	{
		this.m_logicalOp = value;
		return this;
	}

	@Override
	public void addChild(Element child)
	{
		// ListOfBindings is tested before LogicalOperator, so an element that is both lands in the
		// expressions slot.
		if (child instanceof ListOfBindings)
		{
			setExpressions((ListOfBindings)child);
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
	public Project build()
	{
		int hash = Objects.hash(Project.class, m_expressions, m_logicalOp);
		return new Project(hash, m_expressions, m_logicalOp);
	}
}
