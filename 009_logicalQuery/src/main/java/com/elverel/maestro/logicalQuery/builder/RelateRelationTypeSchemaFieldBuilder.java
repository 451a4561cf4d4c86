package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.RelateRelationTypeSchemaField;

import java.util.Objects;

/**
 * On a relate element, there is an attribute type which has 2 relation elements each with
 * 1 or more schema elements each with 1 or more fields.
 */
public class RelateRelationTypeSchemaFieldBuilder extends Builder
{
	private String m_fieldName;
	private String m_fieldType;

	public RelateRelationTypeSchemaFieldBuilder()
	{
	}

	public RelateRelationTypeSchemaFieldBuilder setFieldName(String value)
	{
		this.m_fieldName = value;
		return this;
	}

	public RelateRelationTypeSchemaFieldBuilder setFieldType(String value)
	{
		this.m_fieldType = value;
		return this;
	}

	@Override
	public RelateRelationTypeSchemaField build()
	{
		// Name and type are hashed in order, so a field named "int" of type "x" generally hashes
		// differently from one named "x" of type "int".
		int hash = Objects.hash(RelateRelationTypeSchemaField.class, m_fieldName, m_fieldType);
		return new RelateRelationTypeSchemaField(hash, m_fieldName, m_fieldType);
	}
}
