/*
 * Records a row limit and its units and builds a Top node; because the count is a BigInteger,
 * arbitrarily large limits are kept without overflow.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.SortUnitsEnum;
import com.elverel.maestro.logicalQuery.instance.Top;

import java.math.BigInteger;
import java.util.Objects;

/**
 * Top is the parameter given on an order by clause used to limit results.
 */
public class TopBuilder extends Builder
{
	private BigInteger m_count;
	private SortUnitsEnum m_units;

	public TopBuilder()
	{
	}

	public TopBuilder setCount(BigInteger value)
	{
		this.m_count = value;
		return this;
	}

	public TopBuilder setUnits(SortUnitsEnum value)
	{
		this.m_units = value;
		return this;
	}

	public TopBuilder setUnits(String value)
	{
		// Converts the text through SortUnitsEnum.fromValue, then stores it through the enum
		// overload, so both paths set the same field.
		return this.setUnits(SortUnitsEnum.fromValue(value));
	}

	@Override
	public Top build()
	{
		int hash = Objects.hash(Top.class, m_count, m_units);
		return new Top(hash, m_count, m_units);
	}
}
