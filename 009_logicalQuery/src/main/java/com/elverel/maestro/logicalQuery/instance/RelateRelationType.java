/*
 * Groups the schemas of one relation type. Each schema is a child, written between the type tags.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Relation type, serialized as a type element holding its schemas.
 */
public class RelateRelationType extends Element
{
    private final List<RelateRelationTypeSchema> m_schema;

    public RelateRelationType( int hashCode,
            List<RelateRelationTypeSchema> schema )
    {
        super( hashCode );
        this.m_schema = schema;
    }

    @Override
    public Deque<Element> children()
    {
        Deque<Element> result = new ArrayDeque<Element>();

        // The schema list is read directly, so it must be non-null. ArrayDeque refuses null
        // elements, so each schema must be non-null too. An empty list yields an empty type
        // element.
        for ( RelateRelationTypeSchema schema : this.m_schema )
        {
            result.add( schema );
        }

        return result;
    }

    @Override
    public void startXmlSerialization( XmlFormatter formatter )
    {
        formatter.append("<type>");
    }

    @Override
    public void endXmlSerialization( XmlFormatter formatter )
    {
        formatter.append("</type>");
    }
}
