/*
 * Holds the single condition expression of a filter and wraps it in a Predicate node on build.
 * Either setLogicalExp or addChild fills the one slot, and the later call wins. Any element that
 * is not a LogicalExpression is rejected with a RuntimeException.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.instance.Predicate;

import java.util.Objects;

/**
 * Predicate is a logical operator used to filter results based on some condition.
 */
public class PredicateBuilder extends Builder
{
	private LogicalExpression m_logicalExp;

	public PredicateBuilder()
	{
	}

	public PredicateBuilder setLogicalExp(LogicalExpression value)
	{
		this.m_logicalExp = value;
		return this;
	}

	@Override
	public void addChild(Element child)
	{
		if (child instanceof LogicalExpression)
		{
			setLogicalExp((LogicalExpression)child);
		}
		else
		{
			throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
		}
	}

	@Override
	public Predicate build()
	{
		// With no expression set, the null field still yields a hash and the Predicate receives
		// null.
		int hash = Objects.hash(Predicate.class, m_logicalExp);
		return new Predicate(hash, m_logicalExp);
	}
}
