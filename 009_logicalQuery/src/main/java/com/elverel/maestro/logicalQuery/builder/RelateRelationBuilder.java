package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.RelateRelation;

import java.util.Objects;

/**
 * A relate element contains a size 2 array of relations which provide the keys and relation
 * names to use. Normally, there should be one relation per specified table but this is not
 * always the case. Specifically, for queries built through the Query object, we typically create
 * one relation per correlated column. Thus, each relation would have the same table name because
 * it represents multiple ordered pairs of equalities.
 * <p/>
 * Note that the key name comes from the type definition which concerns the left side of the relate.
 */
public class RelateRelationBuilder extends Builder
{
	/**
	 * All four attributes are optional strings, and unset ones reach RelateRelation as null.
	 */
	private String m_value;
	private String m_table;
	private String m_name;
	private String m_type;

	public RelateRelationBuilder()
	{
	}

	public RelateRelationBuilder setValue(String value)
	{
		this.m_value = value;
		return this;
	}

	public RelateRelationBuilder setTable(String value)
	{
		this.m_table = value;
		return this;
	}

	public RelateRelationBuilder setName(String value)
	{
		this.m_name = value;
		return this;
	}

	public RelateRelationBuilder setType(String value)
	{
		this.m_type = value;
		return this;
	}

	@Override
	public RelateRelation build()
	{
		// The hash depends on field order, so swapping value and table, e.g. ("a","b") versus
		// ("b","a"), generally gives a different hash.
		int hash = Objects.hash(RelateRelation.class, m_value, m_table, m_name, m_type);
		return new RelateRelation(hash, m_value, m_table, m_name, m_type);
	}
}
