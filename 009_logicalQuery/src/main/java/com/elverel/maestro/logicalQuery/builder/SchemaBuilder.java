package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.instance.Schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Schema describes for a logical operator a list of logical expressions
 * defining all the columns affected and their type information.
 */
public class SchemaBuilder extends Builder
{
	private List<LogicalExpression> m_logicalExp;

	public SchemaBuilder()
	{
	}

	public SchemaBuilder setLogicalExp(List<LogicalExpression> value)
	{
		this.m_logicalExp = value;
		return this;
	}

    /**
     * Creates the list on first use; if setLogicalExp supplied a list, the expression is appended
     * to that caller-owned list.
     */
    public SchemaBuilder addLogicalExpression(LogicalExpression logicalExp)
    {
    	if(m_logicalExp == null)
    	{
    		m_logicalExp = new ArrayList<LogicalExpression>();
    	}
    	this.m_logicalExp.add(logicalExp);
    	return this;
    }


	@Override
	public void addChild(Element child)
	{
		// Children of other types are silently ignored
		if (child instanceof LogicalExpression)
		{
			addLogicalExpression((LogicalExpression)child);
		}
	}

	@Override
	public void reverseLists()
	{
		if (this.m_logicalExp != null)
		{
			// Reversing twice restores the order in which children were added.
			Collections.reverse(this.m_logicalExp);
		}
	}

	@Override
	public Schema build()
	{
		// The list hash depends on order, so calling reverseLists before build changes the hash.
		int hash = Objects.hash(Schema.class, m_logicalExp);
		return new Schema(hash, m_logicalExp);
	}
}
