/*
 * Collects the fields of a relation type schema as children, written inside schema tags.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Schema of a relation type, holding its fields.
 */
public class RelateRelationTypeSchema extends Element
{
    private final List<RelateRelationTypeSchemaField> m_field;

    public RelateRelationTypeSchema( int hashCode,
            List<RelateRelationTypeSchemaField> field )
    {
        super( hashCode );
        this.m_field = field;
    }

    @Override
    public Deque<Element> children()
    {
        Deque<Element> result = new ArrayDeque<Element>();

        // A null field list yields no children, and null fields are skipped. An empty deque still
        // leaves an empty schema element from start and end.
        if ( m_field != null )
        {
            for ( RelateRelationTypeSchemaField field : this.m_field )
            {
                if ( field != null )
                {
                    result.add( field );
                }
            }
        }

        return result;
    }

    @Override
    public void startXmlSerialization( XmlFormatter formatter )
    {
        formatter.append("<schema>");
    }


    @Override
    public void endXmlSerialization( XmlFormatter formatter )
    {
        formatter.append("</schema>");
    }
}
