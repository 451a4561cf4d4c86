package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.instance.Cols;
import com.elverel.maestro.logicalQuery.instance.Relate;
import com.elverel.maestro.logicalQuery.instance.RelateRelation;
import com.elverel.maestro.logicalQuery.instance.RelateRelationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The relate element is a representation of a join relationship.
 * <p/>
 * The {@code type} entries describe the schema of each side to be joined. The
 * {@code relation} element contains the key {@code value} (joining key name) and
 * the {@code table} alias (relation name) to use in representing a field.
 */
public class RelateBuilder extends Builder
{
	private RelateRelation m_relation;
	private Cols m_cols;
	/**
	 * Type entries come only from setType or addType, because addChild does not accept
	 * RelateRelationType.
	 */
	private List<RelateRelationType> m_type;
	private String m_connection;
	private String m_name;

	public RelateBuilder()
	{
	}

	public RelateBuilder setRelation(RelateRelation value)
	{
		this.m_relation = value;
		return this;
	}

	public RelateBuilder setCols(Cols value)
	{
		this.m_cols = value;
		return this;
	}

	public RelateBuilder setType(List<RelateRelationType> value)
	{
		// Keeps the caller's list, so addType and reverseLists then modify that same list.
		this.m_type = value;
		return this;
	}

	public RelateBuilder addType(RelateRelationType value)
	{
		if (this.m_type == null)
		{
			this.m_type = new ArrayList<RelateRelationType>();
		}
		this.m_type.add(value);
		return this;
	}

	public RelateBuilder setConnection(String value)
	{
		this.m_connection = value;
		return this;
	}

	public RelateBuilder setName(String value)
	{
		this.m_name = value;
		return this;
	}

	@Override
	public void reverseLists()
	{
		// Only the type list is reversed; relation and cols are single values.
		if (this.m_type != null)
		{
			Collections.reverse(this.m_type);
		}
	}

	@Override
	public void addChild(Element child)
	{
		// A repeated RelateRelation or Cols child replaces the earlier one.
		if (child instanceof RelateRelation)
		{
			setRelation((RelateRelation)child);
		}
		else if (child instanceof Cols)
		{
			setCols((Cols)child);
		}
		else
		{
			throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
		}
	}

	@Override
	public Relate build()
	{
		// The list hash depends on element order, so building after reverseLists gives a different
		// hash than building before it.
		int hash = Objects.hash(Relate.class, m_relation, m_cols, m_type, m_connection, m_name);
		return new Relate(hash, m_relation, m_cols, m_type, m_connection, m_name);
	}
}
