package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.TupleList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A TupleList is an ordered list of contents that is used to represent multiple rows in a
 * result set.
 */
public class TupleListBuilder extends Builder
{
	/**
	 * This stays null until a tuple is added or set, so build then passes null instead of an empty
	 * list.
	 */
	private List<String> m_content;

	public TupleListBuilder()
	{
	}

	public TupleListBuilder setContent(List<String> value)
	{
		this.m_content = value;
		return this;
	}

	/**
	 * Tuples keep insertion order, since this builder has no reverseLists override.
	 */
	public TupleListBuilder addTuple(String tuple)
	{
		if(m_content == null)
		{
			m_content = new ArrayList<String>();
		}
		this.m_content.add(tuple);
		return this;
	}

	@Override
	public TupleList build()
	{
		int hash = Objects.hash(TupleList.class, m_content);
		return new TupleList(hash, m_content);
	}
}
