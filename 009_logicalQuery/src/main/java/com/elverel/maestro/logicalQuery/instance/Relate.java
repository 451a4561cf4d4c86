/*
 * Describes a relation step in the logical query tree: a relation, its columns, a list of relation
 * types, and connection and name attributes. The relation, the columns and each type are returned
 * as children in that order, and the start and end calls write the relationOp tags.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Logical relation operator with its relation, columns and types, serialized as a relationOp element.
 */
public class Relate  extends LogicalOperator
{
    private final RelateRelation m_relation;

    private final Cols m_cols;

    private final List<RelateRelationType> m_type;

    private final String m_connection;

    private final String m_name;

    public Relate( int hashCode, RelateRelation relation, Cols cols,
            List<RelateRelationType> type, String connection, String name )
    {
        super( hashCode );

        this.m_relation = relation;
        this.m_cols = cols;
        this.m_type = type;
        this.m_connection = connection;
        this.m_name = name;

    }

    @Override
    public Deque<Element> children()
    {
        Deque<Element> result = new ArrayDeque<Element>();

        if ( m_relation != null )
        {
            result.add( m_relation );
        }

        if ( m_cols != null )
        {
            result.add( m_cols );
        }

        // The type list must be non-null, and each entry is added as it comes. ArrayDeque rejects
        // null elements, so the entries must be non-null too.
        for ( RelateRelationType type : this.m_type )
        {
            result.add( type );
        }

        return result;
    }

    @Override
    public void startXmlSerialization( XmlFormatter formatter )
    {
        // Escape characters in the name
        String escapedName = formatter.escapeString(m_name);
        // The connection goes into its attribute as given, while the name goes through the
        // formatter's escaping first.
        formatter.append("<relationOp connection=\"" + m_connection + "\" name=\"" + escapedName
                + "\" class=\"logical-operator\">");
    }

    @Override
    public void endXmlSerialization( XmlFormatter formatter )
    {
        formatter.append( "</relationOp>" );
    }
}
