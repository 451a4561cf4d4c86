/*
 * Models a filtering step in the logical query tree: a predicate and the input operator it
 * filters. Both are exposed as children inside a selectOp element tagged with the logical-operator
 * class.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Logical select operator, serialized as a selectOp element wrapping its predicate and input operator.
 */
public class Select extends LogicalOperator
{
    private final Predicate m_predicate;

    private final LogicalOperator m_logicalOp;

    public Select( int hashCode, Predicate predicate, LogicalOperator logicalOp )
    {
        super( hashCode );
        this.m_predicate = predicate;
        this.m_logicalOp = logicalOp;
    }

    @Override
    public Deque<Element> children()
    {
        // The predicate comes before the input operator. Null members are dropped, so a select
        // with neither yields an empty deque and just the bare tags.
        Deque<Element> result = new ArrayDeque<Element>();

        if ( m_predicate != null )
        {
            result.add( m_predicate );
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
        formatter.append( "<selectOp class=\"logical-operator\">" );
    }

    @Override
    public void endXmlSerialization( XmlFormatter formatter )
    {
        formatter.append( "</selectOp>" );
    }
}
