package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.RelateRelationTypeSchema;
import com.elverel.maestro.logicalQuery.instance.RelateRelationTypeSchemaField;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Each schema refers to a list of fields with the attributes of name and type describe (at any
 * given time) a description of what is valid on a given side of a relate element.
 */
public class RelateRelationTypeSchemaBuilder extends Builder
{
	/**
	 * This stays null until a field is added or set, so an empty builder passes null to
	 * RelateRelationTypeSchema.
	 */
	private List<RelateRelationTypeSchemaField> m_field;

	public RelateRelationTypeSchemaBuilder()
	{
	}

	public RelateRelationTypeSchemaBuilder setField(List<RelateRelationTypeSchemaField> value)
	{
		this.m_field = value;
		return this;
	}

	public RelateRelationTypeSchemaBuilder addField(RelateRelationTypeSchemaField value)
	{
		if (this.m_field == null)
		{
			this.m_field = new ArrayList<RelateRelationTypeSchemaField>();
		}
		// Fields stay in insertion order because this builder does not override reverseLists.
		// Duplicates and nulls are kept as given.
		this.m_field.add(value);
		return this;
	}

	@Override
	public RelateRelationTypeSchema build()
	{
		int hash = Objects.hash(RelateRelationTypeSchema.class, m_field);
		return new RelateRelationTypeSchema(hash, m_field);
	}
}
