package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.Selects;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * selects is container type for a list of strings which are to be used in the select list. This
 * appears in queries against the query which names a table but the data shape that needs to be used
 * is a query. The list of selects defines the items to appear on the output so that any joins
 * can identify this shape.
 */
public class SelectsBuilder extends Builder
{
	/**
	 * This stays null until a field is added or set; duplicates and null entries are stored as
	 * given.
	 */
	private List<String> m_fields;

	public SelectsBuilder()
	{
	}

	public SelectsBuilder setFields(List<String> value)
	{
		// Keeps the caller's list, so a later addField appends to it.
		this.m_fields = value;
		return this;
	}

	public SelectsBuilder addField(String field)
	{
		if (m_fields == null)
		{
			m_fields = new ArrayList<String>();
		}
		m_fields.add(field);
		return this;
	}

	@Override
	public Selects build()
	{
		int hash = Objects.hash(Selects.class, m_fields);
		return new Selects(hash, m_fields);
	}
}
