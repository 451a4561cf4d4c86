/*
 * Models an ordering step in a logical query tree: it holds an order-by list and one input
 * operator, exposes them as children, and writes the orderOp wrapper tag. The start call opens the
 * tag and the end call closes it, so anything appended between the two calls lands inside the
 * element.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Logical order operator, serialized as an orderOp element wrapping its order-bys and input operator.
 */
public class Order extends LogicalOperator
{
    private final OrderBys m_orderBys;

    private final LogicalOperator m_logicalOp;

    public Order( int hashCode, OrderBys orderbys, LogicalOperator logicalOp )
    {
        super( hashCode );
        m_orderBys = orderbys;
        m_logicalOp = logicalOp;
    }

    @Override
    public Deque<Element> children()
    {
        // Order-bys go first, then the input operator. Null members are left out, so the deque
        // holds zero, one or two elements.
        Deque<Element> result = new ArrayDeque<Element>();

        if ( m_orderBys != null )
        {
            result.add( m_orderBys );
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
        formatter.append( "<orderOp class=\"logical-operator\">" );
    }

    @Override
    public void endXmlSerialization( XmlFormatter formatter )
    {
        formatter.append( "</orderOp>" );
    }
}
