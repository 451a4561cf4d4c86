package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.RelateRelationType;
import com.elverel.maestro.logicalQuery.instance.RelateRelationTypeSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * On a relate element, there is an attribute type which has 2 relation elements each with
 * 1 or more  fields. This just represents the schema for each side of the relate.
 */
public class RelateRelationTypeBuilder extends Builder
{
	/**
	 * This stays null until the first add or set, so build passes null rather than an empty list
	 * when no schema was added.
	 */
	private List<RelateRelationTypeSchema> m_schema;

	public RelateRelationTypeBuilder()
	{
	}

	public RelateRelationTypeBuilder setSchema(List<RelateRelationTypeSchema> value)
	{
		// Keeps the caller's list, so later addSchema calls append to it.
		this.m_schema = value;
		return this;
	}

	public RelateRelationTypeBuilder addSchema(RelateRelationTypeSchema value)
	{
		if (this.m_schema == null)
		{
			this.m_schema = new ArrayList<RelateRelationTypeSchema>();
		}
		this.m_schema.add(value);
		return this;
	}

	@Override
	public RelateRelationType build()
	{
		int hash = Objects.hash(RelateRelationType.class, m_schema);
		return new RelateRelationType(hash, m_schema);
	}
}
