/*
 * Models a projection step in the logical query tree: a list of bindings and the input operator it
 * applies to. Both are exposed as children inside a projectOp element tagged with the
 * logical-operator class.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Logical project operator, serialized as a projectOp element wrapping its bindings and input operator.
 */
public class Project extends LogicalOperator
{
    private final ListOfBindings m_expressions;

    private final LogicalOperator m_logicalOp;

    public Project( int hashCode, ListOfBindings expressions, LogicalOperator logicalOp )
    {
        super( hashCode );
        this.m_expressions = expressions;
        this.m_logicalOp = logicalOp;
    }

    @Override
    public Deque<Element> children()
    {
        // Bindings come before the input operator. Null members are dropped, so a projection with
        // no input yields only the bindings.
        Deque<Element> result = new ArrayDeque<Element>();

        if ( m_expressions != null )
        {
            result.add( m_expressions );
        }

        if ( m_logicalOp != null )
        {
            result.add( m_logicalOp );
        }

        return result;
    }

    @Override
    public void startXmlSerialization( XmlFormatter formatter )
    {
        formatter.append( "<projectOp class=\"logical-operator\">" );
    }

    @Override
    public void endXmlSerialization( XmlFormatter formatter )
    {
        formatter.append( "</projectOp>" );
    }
}
