package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.PivotColumn;

import java.util.Objects;

/**
 * PivotColumn is a type to identify pivot columns names when
 * a pivot query does a select on fields created in the FOR
 * clause of a pivot.
 */
public class PivotColumnBuilder extends Builder
{
	private String m_field;

	public PivotColumnBuilder()
	{
	}

	public PivotColumnBuilder setField(String value)
	{
		this.m_field = value;
		return this;
	}

	@Override
	public PivotColumn build()
	{
		// An unset field is passed as null and contributes 0 to the hash.
		int hash = Objects.hash(PivotColumn.class, m_field);
		return new PivotColumn(hash, m_field);
	}
}
